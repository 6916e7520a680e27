/*
 * Shows one article's details and lets the user open, download, share, delete or favorite it.
 * onCreate reads the "bookId" and "bookTitle" extras. It looks up the article content through
 * ArticleManager and the stored per-item state through BookManager, and each manager opens its own
 * Realm. It then sets which buttons are visible from that state. Clicks go through onClick to
 * small private actions. On API 23 and above a download passes through the permission callback
 * before startDownloadService sends an intent to DownloadService. onDestroy removes the state
 * listener and closes both Realms, so the fields set in onCreate must stay usable until then.
 */
package net.veltedor.bynoonaHSlibrary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldebex.pdf.config.ViewerConfig;
import com.squareup.picasso.Picasso;

import io.realm.ObjectChangeSet;
import io.realm.RealmObjectChangeListener;

import java.io.File;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.BookManager;
import net.veltedor.bynoonaHSlibrary.data.Section;

import typeface.changer.core.FontHelper;

/**
 * Details screen for one article, found by the "bookId" extra. Its buttons follow the stored
 * state in Book, and a change listener keeps them updated.
 */
public class aDetailActivity extends HSAppCompatActivity implements View.OnClickListener {

    private String bookId;
    private String bookTitle;
    private Toolbar toolbar;
    private Button openButton;
    private Button downloadButton;
    private Button deleteButton;
    private Button favoriteButton;
    private Button shareButton;
    /**
     * Asset path used both by FontHelper for the layout and by Typeface.createFromAsset for the
     * collapsing toolbar title, so both show the same font.
     */
    private static String fontPath = "fonts/JFFlatregular.ttf";
    private CollapsingToolbarLayout collapsingToolbar;
    private Typeface typeface;
    private ImageView headerImage;
    private TextView titleView;
    private TextView authorView;
    private TextView sectionView;
    /**
     * Opened in onCreate and closed in onDestroy; it supplies the Article whose body text serves
     * as the remote file URL.
     */
    private ArticleManager bookInfoRepository;
    /**
     * Owns the Realm that bookState belongs to, so it stays open while the change listener on
     * bookState is registered.
     */
    private BookManager bookStateRepository;
    /**
     * Stored file path, availability and favorite flag, looked up by the same id as book; every
     * action and onDestroy dereference it.
     */
    private Book bookState;
    private Article book;

    /**
     * Shares the downloaded PDF through a chooser, and does nothing when the stored state says the
     * file is not available. The path is wrapped in a content URI from the app's FileProvider
     * authority, so the receiving app reads it through FLAG_GRANT_READ_URI_PERMISSION rather than
     * through a raw file path.
     */
    private void shareBook() {
        File file = new File(this.bookState.getFilePathOrEmpty());

        if (bookState.isAvailable()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri documentUri = FileProvider.getUriForFile(this,
                    "net.veltedor.bynoonaHSlibrary.provider",
                    file);

            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, documentUri);
            // resolveActivity returns null when no installed app handles the send intent; the
            // share is then skipped without a message.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Share file..."));
            }
        }
    }

    // Opens the local copy when present, otherwise the remote file with the offline viewer config
    private void openBook() {
        Uri uri;
        File file = new File(this.bookState.getFilePathOrEmpty());
        ViewerConfig targetViewerConfig;

        // Availability here comes from the stored flag alone, and the local URI is built from the
        // stored path.
        if (bookState.isAvailable()) {
            uri = Uri.fromFile(file);
            targetViewerConfig = ((LibraryApp) getApplication()).viewerConfig;
        } else {
            // The body text is parsed as the document's URL; startDownloadService uses the same
            // string as its download source.
            uri = Uri.parse(book.getBodyText());
            targetViewerConfig = ((LibraryApp) getApplication()).offlineViewerConfig;
        }

        HsDocumentActivity.openDocument(this, uri, targetViewerConfig);
    }

    /**
     * Flips the stored favorite flag through BookManager and shows a toast with the title extra.
     * The star icon is not changed here; the change listener set up in onCreate redraws it when
     * the stored object changes.
     */
    private void toggleFavorite() {
        if (bookState.isFavorited()) {
            bookStateRepository.removeFavorite(bookState);
            Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.remove_from_favorites_msg), Toast.LENGTH_LONG).show();
        } else {
            bookStateRepository.addFavorite(bookState);
            Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.add_to_favorites_msg), Toast.LENGTH_LONG).show();
        }
    }

    private void deleteBook() {
        // DownloadUtils shows the confirmation and handles removal; any resulting change to
        // bookState reaches the buttons through the listener.
        DownloadUtils.showDeleteDialog(this, this.book);
    }


    private void startDownload() {
        checkPermissionThenDownload();
    }

    /**
     * On API 23 and above the permission is requested every time, and the download starts only
     * from onRequestPermissionsResult with request code 100. Below that level the permission is
     * granted at install time, so the service starts at once.
     */
    private void checkPermissionThenDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            startDownloadService();
        }
    }

    /**
     * Builds the DownloadService start intent from the article. The target directory comes from
     * DownloadUtils, and the file name is the last path segment of the URL; for example, a URL
     * ending in /files/doc.pdf gives doc.pdf.
     */
    public void startDownloadService() {
        String filePath = DownloadUtils.getDownloadDirectory(getApplicationContext());
        String lastSegment = Uri.parse(this.book.getBodyText()).getLastPathSegment();

        Intent downloadIntent = new Intent(this, DownloadService.class);

        downloadIntent.putExtra("ID", book.getArticleId());
        downloadIntent.putExtra("NType", book.getArticleTitle());
        // progressMax is fixed at 100 here, whereas the book screen passes its page count.
        downloadIntent.putExtra("progressMax", 100);
        downloadIntent.putExtra("URL", book.getBodyText());
        downloadIntent.putExtra("fileName", lastSegment);
        downloadIntent.putExtra("dirPath", filePath);
        downloadIntent.putExtra("title", book.getAuthorName());
        downloadIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");
        startService(downloadIntent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id from activity_bdetail; an id not listed falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.bdetail_btn_open:
                openBook();
                break;

            case R.id.bdetail_btn_favorite:
                toggleFavorite();
                break;

            case R.id.bdetail_btn_download:
                startDownload();
                break;

            case R.id.bdetail_btn_delete:
                deleteBook();
                break;

            case R.id.bdetail_btn_share:
                shareBook();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdetail);

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // FontHelper applies the font to this activity's views; the collapsing toolbar title gets
        // the same font separately below through typeface.
        FontHelper fontHlp = new FontHelper(this);
        fontHlp.applyFont(this, fontPath, true);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above;
        // moving these calls ahead of it would make them fail.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.headerImage = (ImageView) findViewById(R.id.img_header_bg);

        this.titleView = (TextView) findViewById(R.id.bdetail_txt_title);
        this.authorView = (TextView) findViewById(R.id.bdetail_txt_author);
        this.sectionView = (TextView) findViewById(R.id.bdetail_txt_section);

        this.downloadButton = (Button) findViewById(R.id.bdetail_btn_download);
        this.shareButton = (Button) findViewById(R.id.bdetail_btn_share);
        this.favoriteButton = (Button) findViewById(R.id.bdetail_btn_favorite);
        this.openButton = (Button) findViewById(R.id.bdetail_btn_open);
        this.deleteButton = (Button) findViewById(R.id.bdetail_btn_delete);

        // Icons are set as top compound drawables so that each sits above its button label; the
        // favorite icon set here is replaced below once the stored state is known.
        downloadButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_file_download2), null, null);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_delete2), null, null);
        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_star_border2), null, null);
        openButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_book_open2), null, null);
        shareButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_share2), null, null);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // bookId keys both repository lookups below, and bookTitle feeds the toolbar and the
        // favorite toasts.
        bookId = getIntent().getStringExtra("bookId");
        bookTitle = getIntent().getStringExtra("bookTitle");
        this.typeface = Typeface.createFromAsset(getAssets(), fontPath);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        collapsingToolbar.setTitle(bookTitle);
        collapsingToolbar.setCollapsedTitleTypeface(typeface);
        collapsingToolbar.setExpandedTitleTypeface(typeface);


        // Content and state come from two separate managers, each with its own Realm; both are
        // closed in onDestroy.
        bookInfoRepository = new ArticleManager();
        bookInfoRepository.openRealm();
        book = bookInfoRepository.findArticle(bookId);

        bookStateRepository = new BookManager();
        bookStateRepository.openRealm();
        bookState = bookStateRepository.findBook(bookId);

        // An empty path from getFilePathOrEmpty gives a File that does not exist, so the screen
        // falls back to the download state.
        File file = new File(this.bookState.getFilePathOrEmpty());

        // A downloaded item needs both the stored flag and a file on disk. For example, with
        // available set to true but the file deleted outside the app, the download button shows
        // and share and delete are hidden.
        if (bookState.isAvailable() && file.exists()) {
            this.downloadButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.downloadButton.setVisibility(View.VISIBLE);
            this.shareButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
        }

        // A filled star marks a favorite and an outline star marks the rest; the listener repeats
        // the same choice.
        Drawable image = bookState.isFavorited() ?
                getResources().getDrawable(R.drawable.ic_star2) :
                getResources().getDrawable(R.drawable.ic_star_border2);

        this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);

        // Keep the buttons in sync with the stored download and favorite state
        this.bookState.addChangeListener(new RealmObjectChangeListener<Book>() {
            @Override
            public void onChange(Book bookFile, ObjectChangeSet changeSet) {
                // The listener works on the updated object it is passed and repeats the onCreate
                // visibility rule, so both paths give the same result.
                File file = new File(bookFile.getFilePathOrEmpty());

                if (bookFile.isAvailable() && file.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                }

                Drawable image = bookFile.isFavorited() ?
                        getResources().getDrawable(R.drawable.ic_star2) :
                        getResources().getDrawable(R.drawable.ic_star_border2);
                favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
            }
        });

        // Picasso loads the cover asynchronously, resizes it to fit headerImage and crops it to
        // fill the view.
        Picasso.get().load(book.getCoverImageUrl()).fit().centerCrop().into(headerImage);
        // The title view gets getAuthorName and the author view gets getScholarName.
        titleView.setText(book.getAuthorName());
        authorView.setText(book.getScholarName());
        // Each section title is appended on its own line, so the text ends with a newline; an
        // empty list leaves the view as laid out.
        for (Section section : book.getSectionList()) {
            sectionView.append(section.getTitle() + "\n");
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before bookStateRepository closes the Realm that bookState belongs
        // to, and super.onDestroy runs last.
        bookInfoRepository.closeRealm();
        bookState.removeAllChangeListeners();
        bookStateRepository.closeRealm();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100, the code used in checkPermissionThenDownload, can start the
        // download. A denial or an empty result array, as when the request is cancelled, does
        // nothing.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadService();
            }
        }
    }

}
