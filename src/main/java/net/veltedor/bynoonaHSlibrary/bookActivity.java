/*
 * Shows the library's books on a shelf widget and narrows them by author spinner, section spinner,
 * search text and a favorites-only menu toggle. onCreate opens the book, section and attachment
 * repositories, which onDestroy closes, fills both spinners and loads every book once. Later
 * changes go through refreshShelf, which reads the current spinner positions, queries matching
 * books and pairs each with its attachment record for download and favorite state. A change
 * listener on all attachments calls refreshShelf again, so favoriting or downloading updates the
 * shelf without explicit calls. The filter state is saved and restored across recreation, and
 * shelf taps open, describe, favorite, delete, download or share a book.
 */
package net.veltedor.bynoonaHSlibrary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.tdscientist.shelfview.BookModel;
import com.tdscientist.shelfview.ShelfView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.veltedor.bynoonaHSlibrary.data.Attachment;
import net.veltedor.bynoonaHSlibrary.data.AttachmentManager;
import net.veltedor.bynoonaHSlibrary.data.BookRepository;
import net.veltedor.bynoonaHSlibrary.data.Issue;
import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.SectionRepository;

import typeface.changer.core.FontHelper;

public class bookActivity extends HSAppCompatActivity implements SearchView.OnQueryTextListener, ShelfView.BookClickListener {

    Toolbar toolbar;
    AppCompatSpinner sheikhSpinner;
    AppCompatSpinner sectionSpinner;

    private ShelfView shelfView;
    /**
     * Filled only for the first load in onCreate; refreshShelf builds a fresh list instead of
     * reusing this one.
     */
    private ArrayList<BookModel> shelfBooks = new ArrayList<>();

    private BookRepository bookRepository;
    private SectionRepository sectionRepository;
    private AttachmentManager favoriteRepository;

    private MenuItem searchMenuItem;
    private MenuItem favoriteMenuItem;
    private SearchView searchView;
    /**
     * Read back with Bundle.getString, which returns null when the key is absent, so callers that
     * pass it to refreshShelf guard against null.
     */
    private String searchQuery = "";

    private List<String> sheikhNames;
    private List<Section> sections;

    private int sheikhSpinnerPos;
    private int sectionSpinnerPos;

    private boolean favoritesOnly;

    private Handler handler;

    /**
     * Remembers which book asked for the storage permission so onRequestPermissionsResult can
     * start that book's download.
     */
    private String pendingBookId = "";

    // Indents each section title according to its depth in the section tree
    private List<String> buildSectionLabels(List<Section> sections) {
        // Index 0 is the "all sections" label, so spinner position i matches sections.get(i - 1);
        // refreshShelf relies on this offset.
        List<String> labels = new ArrayList<>();
        String space = "";
        labels.add(getResources().getString(R.string.sp_item_all_sections));
        for (Section section : sections) {
            space = "";
            // Depth comes from getOrder: a section with order 2 gets two indicator marks, each
            // followed by a space, before its title, while order 0 gets none.
            for (int j = 0; j < section.getOrder(); j++) {
                space = space + getResources().getString(R.string.dropdown_tree_indecator) + " ";
            }
            labels.add(space + section.getTitle());
        }
        return labels;
    }

    // A book counts as new when it was posted within the last 15 days
    private boolean isRecent(Date issueDate) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - issueDate.getTime();
        // Integer division truncates, so 15 days and 23 hours gives 15 and still counts as recent,
        // while 16 days gives 16 and does not. A post date in the future gives a negative count,
        // which also passes the check.
        long diffInDays = diff / 1000 / 60 / 60 / 24;


        if (diffInDays <= 15) {
            return true;
        } else {
            return false;
        }
    }

    private List<String> prependAllAuthors(List<String> scholars) {
        List<String> authors = new ArrayList<>();
        // The "all authors" entry takes position 0, so author spinner position i matches
        // scholars.get(i - 1).
        authors.add(0, getResources().getString(R.string.sp_item_all_authors));
        authors.addAll(scholars);

        return authors;
    }

    private void requestDownload(Issue book) {
        // On API 23 and above the download waits for onRequestPermissionsResult with request code
        // 100; older versions grant the permission at install time, so the download starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            startDownloadService(book);
        }
    }

    RealmResults<Issue> searchResults;
    /**
     * Held in a field so the results carrying the change listener added in onCreate stay
     * referenced for the life of the activity.
     */
    RealmResults<Attachment> favoriteResults;

    private void refreshShelf(String query) {
        // Lower-cased before the query; any case-insensitive matching depends on how queryBooks
        // compares the text.
        query = query.toLowerCase();
        Log.d("bookActivity", "shaikhSpinner: " + sheikhSpinner.getSelectedItemPosition());
        Log.d("bookActivity", "sectionSpinner: " + sectionSpinner.getSelectedItemPosition());

        // Position 0 means no filter and is passed as an empty string; for example, section
        // position 3 selects sections.get(2) and filters by its title.
        String selectedSheikh = sheikhSpinner.getSelectedItemPosition() == 0 ? "" : sheikhNames.get(sheikhSpinner.getSelectedItemPosition() - 1);
        String selectedSection = sectionSpinner.getSelectedItemPosition() == 0 ? "" : sections.get(sectionSpinner.getSelectedItemPosition() - 1).getTitle();

        searchResults = bookRepository.queryBooks(query, selectedSheikh, selectedSection, favoritesOnly);

        ArrayList<BookModel> books = new ArrayList<>();
        for (Issue issue : searchResults) {
            // Download and favorite flags come from the attachment record looked up by issue id,
            // not from the issue itself.
            Attachment doc = favoriteRepository.findAttachment(issue.getIssueId());
            books.add(new BookModel(issue.getIssueBody(),
                    issue.getIssueId(),
                    issue.getIssueAuthor(),
                    doc.isAvailable(), doc.isFavorited(),
                    issue.getIssueTitle(), issue.getIssueScholar(),
                    isRecent(issue.getIssuePostDate())));

        }
        // Replaces the shelf contents with the filtered list each time.
        shelfView.loadData(books, ShelfView.BOOK_SOURCE_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        FontHelper fontHlp = new FontHelper(this);
        String customFont = "fonts/JFFlatregular.ttf";
        fontHlp.applyFont(this, customFont, true);
        bookRepository = new BookRepository();
        favoriteRepository = new AttachmentManager();
        // The attachment manager opens its Realm through openRealm, the other two through open;
        // each has a matching close in onDestroy.
        favoriteRepository.openRealm();
        sectionRepository = new SectionRepository();
        bookRepository.open();
        sectionRepository.open();
        toolbar = (Toolbar) findViewById(R.id.hsToolbar);
        setSupportActionBar(toolbar);
        sheikhSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.hs_shaikh_spinner);
        sectionSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.hs_section_spinner);
        handler = new Handler();


        // Both lists are read once here; the spinner adapters and the index mapping in
        // refreshShelf assume they stay unchanged while the activity lives.
        sheikhNames = bookRepository.listScholars();
        sections   = sectionRepository.findAllSections();

        ArrayAdapter<String> localAdapter = new ArrayAdapter<>(this,
                R.layout.hs_spinner_item,
                buildSectionLabels(this.sections));

        localAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> sheikhAdapter = new ArrayAdapter<>(this,
                R.layout.hs_spinner_item,
                prependAllAuthors(this.sheikhNames));

        sheikhAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        sheikhSpinner.setAdapter(sheikhAdapter);
        sectionSpinner.setAdapter(localAdapter);

        // Restores the filter state before the spinner listeners are attached, so these
        // setSelection calls do not run those listeners' code directly.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SEARCH_QUERY_TAG");
            sheikhSpinnerPos = savedInstanceState.getInt("SHEIKH_SPINNER_POS_TAG");
            sectionSpinnerPos = savedInstanceState.getInt("SECTION_SPINNER_POS_TAG");
            favoritesOnly = savedInstanceState.getBoolean("FAVORITES_CHECKBOX_STATUS_TAG");

            if (sheikhSpinnerPos > 0) {
                sheikhSpinner.setSelection(sheikhSpinnerPos);
            }
            if (sectionSpinnerPos > 0) {
                sectionSpinner.setSelection(sectionSpinnerPos);
            }
            // During onCreate the options menu has not been inflated yet, so favoriteMenuItem is
            // normally null here; onCreateOptionsMenu applies favoritesOnly to the item itself.
            if (favoritesOnly && favoriteMenuItem != null) {
                favoriteMenuItem.setChecked(favoritesOnly);
            }
        }


        sheikhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is kept so onSaveInstanceState can store it; refreshShelf reads the
                // live selection from the spinner.
                sheikhSpinnerPos = i;
                refreshShelf((searchQuery != null) ? searchQuery : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sectionSpinnerPos = i;
                refreshShelf((searchQuery != null) ? searchQuery : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        shelfView = (ShelfView) findViewById(R.id.shelfView);
        shelfView.setOnBookClicked(this);

        // The first load takes flags from each issue's linked attachment, while refreshShelf looks
        // the attachment up through favoriteRepository.
        searchResults = bookRepository.findAllBooks();

        for (Issue issue : searchResults) {

            shelfBooks.add(new BookModel(issue.getIssueBody(), issue.getIssueId(),
                    issue.getIssueAuthor(), issue.getIssueAttachment().isAvailable(),
                    issue.getIssueAttachment().isFavorited(), issue.getIssueTitle(),
                    issue.getIssueScholar(), isRecent(issue.getIssuePostDate())));
        }
        favoriteResults = favoriteRepository.findAllAttachments();

        // Rebuild the shelf whenever download or favorite state changes
        favoriteResults.addChangeListener(new RealmChangeListener<RealmResults<Attachment>>() {
            @Override
            public void onChange(RealmResults<Attachment> attachments) {
                refreshShelf(searchQuery);
            }
        });

        shelfView.loadData(shelfBooks, ShelfView.BOOK_SOURCE_URL);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_list_items, menu);

        favoriteMenuItem = menu.findItem(R.id.action_hs_favorite);
        // Applies a favorites-only state restored from the saved bundle, because the item did not
        // exist when that state was read.
        favoriteMenuItem.setChecked(favoritesOnly);

        searchMenuItem = menu.findItem(R.id.action_hs_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit event to the SearchView's default handling. Filtering
        // happens only on text change in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        searchQuery = s;
        refreshShelf(s);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bookRepository.close();
        sectionRepository.close();
        favoriteRepository.closeRealm();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the checked state of whichever item was chosen before dispatching, so the favorite
        // case reads the new state: unchecked becomes checked and favoritesOnly becomes true.
        if (item.isChecked()) {
            item.setChecked(false);
        } else {
            item.setChecked(true);
        }

        int id = item.getItemId();
        switch (id) {
            case R.id.action_hs_favorite:
                favoritesOnly = item.isChecked();
                refreshShelf(searchQuery);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (searchQuery != null && !searchQuery.isEmpty()) {
            // Copied into a final local so the posted Runnable can use it.
            final String query = searchQuery;
            if (handler != null && searchView != null && searchMenuItem != null) {
                // Restore the previous search once the menu has been laid out
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchMenuItem.expandActionView();
                        // This submits the restored query, which calls onQueryTextChange and
                        // refreshes the shelf with it.
                        searchView.setQuery(query, true);
                        searchView.clearFocus();
                    }
                });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBookClicked(int position, View view, String bookId, String bookTitle) {
        // The shelf passes the tapped child view, and its id chooses the action.
        switch (view.getId()) {
            case R.id.book_cover: {
                File bookFile;
                Issue book = bookRepository.findBook(bookId);
                Attachment doc = favoriteRepository.findAttachment(bookId);

                bookFile = new File(doc.getFilePathOrEmpty());
                // A downloaded book opens from its local file in the viewer.
                if (doc.isAvailable()) {
                    Uri uri = Uri.fromFile(bookFile);
                    HsDocumentActivity.openDocument(this, uri, ((LibraryApp) getApplication()).viewerConfig);
                } else {
                    // Creates the temporary directory under the download directory before the open
                    // dialog appears, without waiting for the dialog.
                    File tmpDir = new File(DownloadUtils.getDownloadDirectory(this) + StoragePaths.tmpDir);
                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs();
                    }


                    // The issue summary is handed to the dialog; startDownloadService passes the
                    // same value as the download URL.
                    DownloadUtils.showOpenDialog(this, book.getIssueSummary());
                }
            }
            break;

            case R.id.btn_info: {
                Intent intent = new Intent(this, bDetailActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("bookTitle", bookTitle);
                startActivity(intent);
            }
            break;

            case R.id.btn_favorite: {
                Issue book = bookRepository.findBook(bookId);
                Attachment doc = favoriteRepository.findAttachment(bookId);

                // The shelf is not refreshed here; the attachment change listener registered in
                // onCreate rebuilds it once the favorite flag is written.
                if (doc.isFavorited()) {
                    favoriteRepository.removeFavorite(doc);
                    Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.remove_from_favorites_msg), Toast.LENGTH_LONG).show();
                } else {
                    favoriteRepository.addFavorite(doc);
                    Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.add_to_favorites_msg), Toast.LENGTH_LONG).show();
                }

            }
            break;

            case R.id.btn_delete: {
                Issue book = bookRepository.findBook(bookId);
                DownloadUtils.showDeleteDialog(this, book);
            }
            break;

            case R.id.btn_download: {
                Issue book = bookRepository.findBook(bookId);
                // Stored before the permission request because the result callback only receives
                // the request code.
                pendingBookId = bookId;
                requestDownload(book);
            }
            break;

            case R.id.btn_share: {
                File bookFile;
                Issue book = bookRepository.findBook(bookId);
                Attachment doc = favoriteRepository.findAttachment(bookId);

                bookFile = new File(doc.getFilePathOrEmpty());
                // Sharing does nothing for books that are not downloaded.
                if (doc.isAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Lets the receiving app read the content URI without file permissions of its
                    // own.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The authority string has to match the FileProvider declared in the app
                    // manifest, or getUriForFile throws IllegalArgumentException.
                    Uri documentUri = FileProvider.getUriForFile(this,
                            "net.veltedor.bynoonaHSlibrary.provider",
                            bookFile);

                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, documentUri);
                    // Skips the chooser when no installed app can handle the send intent, which
                    // would otherwise throw ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, "Share file..."));
                    }
                }

            }
            break;


        }
    }

    public void startDownloadService(Issue book) {
        String filePath = DownloadUtils.getDownloadDirectory(getApplicationContext());
        // The file name is the URL's last path segment: for example, a URL ending in
        // "/files/x.pdf" gives "x.pdf".
        String lastSegment = Uri.parse(book.getIssueSummary()).getLastPathSegment();

        Intent downloadIntent = new Intent(this, DownloadService.class);

        // These extra keys are read by DownloadService; "progressMax" carries the page count and
        // "title" carries the author.
        downloadIntent.putExtra("ID", book.getIssueId());
        downloadIntent.putExtra("NType", book.getIssueTitle());
        downloadIntent.putExtra("progressMax", book.getIssuePageCount());
        downloadIntent.putExtra("URL", book.getIssueSummary());
        downloadIntent.putExtra("fileName", lastSegment);
        downloadIntent.putExtra("dirPath", filePath);
        downloadIntent.putExtra("title", book.getIssueAuthor());
        // The action string tells DownloadService which start request this is.
        downloadIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");

        startService(downloadIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only a grant of the first requested permission starts the download; a denial or an
            // empty result (a cancelled request) does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadService(bookRepository.findBook(pendingBookId));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and repeats its restore steps, with the same keys that
        // onSaveInstanceState writes.
        searchQuery = savedInstanceState.getString("SEARCH_QUERY_TAG");
        sheikhSpinnerPos = savedInstanceState.getInt("SHEIKH_SPINNER_POS_TAG");
        sectionSpinnerPos = savedInstanceState.getInt("SECTION_SPINNER_POS_TAG");
        favoritesOnly = savedInstanceState.getBoolean("FAVORITES_CHECKBOX_STATUS_TAG");

        if (sheikhSpinnerPos > 0) {
            sheikhSpinner.setSelection(sheikhSpinnerPos);
        }
        if (sectionSpinnerPos > 0) {
            sectionSpinner.setSelection(sectionSpinnerPos);
        }
        if (favoritesOnly && favoriteMenuItem != null) {
            favoriteMenuItem.setChecked(favoritesOnly);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // These keys have to match those read in onCreate and onRestoreInstanceState.
        outState.putString("SEARCH_QUERY_TAG", searchQuery);
        outState.putInt("SHEIKH_SPINNER_POS_TAG", sheikhSpinnerPos);
        outState.putInt("SECTION_SPINNER_POS_TAG", sectionSpinnerPos);
        outState.putBoolean("FAVORITES_CHECKBOX_STATUS_TAG", favoritesOnly);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

}
