// Stand-in for ShelfView's BookModel (com.tdscientist.shelfview): one row of the shelf.
package com.tdscientist.shelfview;

public class BookModel {
    final String coverUrl;
    final String bookId;
    final String bookTitle;
    final boolean downloaded;
    final boolean favorite;
    final String type;
    final String scholar;
    final boolean isNew;

    public BookModel(String coverUrl, String bookId, String bookTitle, boolean downloaded, boolean favorite,
                     String type, String scholar, boolean isNew) {
        this.coverUrl = coverUrl;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.downloaded = downloaded;
        this.favorite = favorite;
        this.type = type;
        this.scholar = scholar;
        this.isNew = isNew;
    }
}
