/*
 * Shows articles from a local database on a shelf view and lets the user filter, search, open,
 * download, share, favorite or delete them. onCreate opens three stores, fills the author and
 * section spinners, builds the first shelf from all articles and registers a change listener on
 * the stored book records. After that, spinner selections, the favorites menu item, search text
 * changes and book record changes all go through applyFilters, which re-queries and reloads the
 * shelf. Shelf taps arrive in onBookClicked, which looks up the article and its book record by id
 * and picks an action from the tapped view. The search text, both spinner positions and the
 * favorites flag survive recreation through the instance state bundle.
 */
package net.veltedor.bynoonaHSlibrary;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soldebex.pdf.config.ViewerConfig;
import com.tdscientist.shelfview.ShelfView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.BookManager;
import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.SectionRepository;

import typeface.changer.core.FontHelper;

public class ArticlesActivity extends HSAppCompatActivity implements SearchView.OnQueryTextListener, ShelfView.BookClickListener {
    private ArticleManager bookStore;
    private BookManager bookFileStore;
    private SectionRepository sectionStore;
    private ShelfView shelfView;
    /**
     * Result of the most recent article query; replaced on every applyFilters call.
     */
    RealmResults<Article> books;
    /**
     * Holds the book record results that the change listener from onCreate is attached to.
     */
    RealmResults<Book> bookFiles;
    /**
     * Used only for the first shelf load in onCreate; applyFilters builds a fresh list each time.
     */
    private ArrayList<com.tdscientist.shelfview.BookModel> shelfBooks = new ArrayList<>();
    /**
     * Id of the article whose download waits on the storage permission answer; read back in
     * onRequestPermissionsResult.
     */
    private String pendingBookId = "";

    /**
     * Author names in spinner order without the leading "all" entry, so spinner position p maps to
     * index p - 1.
     */
    private List<String> sheikhNames;
    /**
     * Sections in spinner order without the leading "all" entry; spinner position p maps to
     * sections.get(p - 1).
     */
    private List<Section> sections;

    Toolbar toolbar;
    AppCompatSpinner sheikhSpinner;
    AppCompatSpinner sectionSpinner;

    private MenuItem searchMenuItem, favoriteMenuItem;
    private SearchView searchView;
    private Handler handler;

    private boolean favoritesOnly;
    /**
     * Last selected spinner positions, saved with the instance state; 0 is the "all" entry.
     */
    private int sheikhSpinnerPosition, sectionSpinnerPosition;

    /**
     * Current search text, used by every filter refresh and saved across recreation.
     */
    private String searchQuery = "";


    /**
     * Builds the section spinner entries: a leading "all sections" label, then each title prefixed
     * by the indicator string repeated order times, each copy followed by a space. A section with
     * order 2 gets two indicator-plus-space copies in front; order 0 gets none. Entry i + 1 of the
     * result matches sections.get(i).
     */
    private List<String> buildSectionLabels(List<Section> sections) {
        List<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.sp_item_all_sections));
        for (Section section : sections) {
            String space = "";
            for (int o = 0; o < section.getOrder(); o++) {
                space += getResources().getString(R.string.dropdown_tree_indecator) + " ";
            }
            labels.add(space + section.getTitle());
        }
        return labels;
    }

    /**
     * A post counts as recent when the whole days since it are at most 15. The divisions truncate,
     * so 15 days and 23 hours gives 15 and is recent, while 16 full days is not. A future date
     * gives a negative count and is also recent.
     */
    private boolean isRecent(Date date) {
        return ((((new Date().getTime() - date.getTime()) / 1000) / 60) / 60) / 24 <= 15;
    }

    /**
     * Prepends the "all authors" label so position 0 means no author filter and every name shifts
     * up by one.
     */
    private List<String> withAllAuthorsOption(List<String> shaikhs) {
        List<String> list = new ArrayList<>();
        list.add(0, getResources().getString(R.string.sp_item_all_authors));
        list.addAll(shaikhs);
        return list;
    }

    /**
     * On API 23 and later this asks for write storage with request code 100, and the download
     * continues in onRequestPermissionsResult. Older versions grant permissions at install time,
     * so the download starts at once.
     */
    private void checkPermissionAndDownload(Article article) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            // Permission granted, start the download.
            startDownload(article);
        }
    }

    /**
     * Re-queries articles by search text, selected author, selected section and the favorites
     * flag, then replaces the whole shelf content. An empty author or section string switches that
     * filter off, which is what position 0 of either spinner produces.
     */
    private void applyFilters(String query) {
        query = query.toLowerCase();
        Log.d("bookActivity", "shaikhSpinner: " + sheikhSpinner.getSelectedItemPosition());
        Log.d("bookActivity", "sectionSpinner: " + sectionSpinner.getSelectedItemPosition());
        // Subtracting one skips the leading "all" entry; for example, position 3 reads
        // sheikhNames.get(2).
        String sheikhName = sheikhSpinner.getSelectedItemPosition() == 0 ? "" : sheikhNames.get(sheikhSpinner.getSelectedItemPosition() - 1);
        String sectionTitle = sectionSpinner.getSelectedItemPosition() == 0 ? "" : sections.get(sectionSpinner.getSelectedItemPosition() - 1).getTitle();

        books = bookStore.queryArticles(query, sheikhName, sectionTitle, favoritesOnly);

        ArrayList<com.tdscientist.shelfview.BookModel> shelfBookss = new ArrayList<>();
        for (Article book : books) {
            // Availability and favorite flags come from the separate book record that shares the
            // article's id.
            Book bookFile = bookFileStore.findBook(book.getArticleId());
            shelfBookss.add(
                    new com.tdscientist.shelfview.BookModel(
                            book.getCoverImageUrl(),
                            book.getArticleId(),
                            book.getAuthorName(),
                            bookFile.isAvailable(),
                            bookFile.isFavorited(),
                            book.getArticleTitle(),
                            book.getScholarName(),
                            this.isRecent(book.getPostDateValue())
                    )
            );
        }
        // loadData receives the new list as a whole, so the shelf shows exactly the current query
        // result.
        shelfView.loadData(shelfBookss, ShelfView.BOOK_SOURCE_URL);
    }

    // ENTRY POINT: First Invoked method in the activity lifecycle!!!
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        // activate custom font.
        FontHelper fontHelper = new FontHelper(ArticlesActivity.this);
        fontHelper.applyFont(ArticlesActivity.this, "fonts/JFFlatregular.ttf", true);


        // init managers to interact with database.
        bookStore = new ArticleManager();
        bookFileStore = new BookManager();
        // Each store opened here is closed again in onDestroy.
        bookFileStore.openRealm();
        sectionStore = new SectionRepository();

        bookStore.openRealm();
        sectionStore.open();

        // initialize the toolbar

        toolbar = (Toolbar) findViewById(R.id.hsToolbar);
        setSupportActionBar(toolbar);

        sheikhSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.hs_shaikh_spinner);
        sectionSpinner = (AppCompatSpinner) toolbar.findViewById(R.id.hs_section_spinner);

        handler = new Handler();

        // Both lists must be loaded before the adapters are built and before any applyFilters
        // call, because applyFilters indexes into them.
        sheikhNames = bookStore.listScholars();
        sections = sectionStore.findAllSections();

        List<String> sectionLabelOptions = buildSectionLabels(sections);
        ArrayAdapter<String> sectionLabelListAdapter = new ArrayAdapter<String>(this, R.layout.hs_spinner_item, sectionLabelOptions);
        sectionLabelListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        List<String> sheikhNamesWithAllOption = withAllAuthorsOption(sheikhNames);
        ArrayAdapter<String> sheikhNamesAdapter = new ArrayAdapter<String>(this, R.layout.hs_spinner_item, sheikhNamesWithAllOption);
        sheikhNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sheikhSpinner.setAdapter(sheikhNamesAdapter);
        sectionSpinner.setAdapter(sectionLabelListAdapter);

        // Restores the filters written by onSaveInstanceState. Positions of 0 are skipped because
        // a new spinner already shows its first entry.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SEARCH_QUERY_TAG");
            sheikhSpinnerPosition = savedInstanceState.getInt("SHEIKH_SPINNER_POS_TAG");
            sectionSpinnerPosition = savedInstanceState.getInt("SECTION_SPINNER_POS_TAG");
            favoritesOnly = savedInstanceState.getBoolean("FAVORITES_CHECKBOX_STATUS_TAG");

            if (sheikhSpinnerPosition > 0) {
                sheikhSpinner.setSelection(sheikhSpinnerPosition);
            }
            if (sectionSpinnerPosition > 0) {
                sectionSpinner.setSelection(sectionSpinnerPosition);
            }
            // favoriteMenuItem is assigned only in onCreateOptionsMenu, so this is skipped while
            // the menu does not exist yet; that method applies favoritesOnly to the item itself.
            if (favoritesOnly && favoriteMenuItem != null) {
                favoriteMenuItem.setChecked(favoritesOnly);
            }
        }

        sheikhSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored for onSaveInstanceState; applyFilters reads the spinner's current
                // selection directly.
                sheikhSpinnerPosition = position;
                // Passes an empty string when no search text is set.
                applyFilters(searchQuery != null ? searchQuery : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sectionSpinnerPosition = position;
                applyFilters(searchQuery != null ? searchQuery : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        shelfView = (ShelfView) findViewById(R.id.shelfView);
        shelfView.setOnBookClicked(this);
        // The first shelf load takes every article without filters, and here the book record comes
        // from the article's own reference rather than a lookup by id.
        books = bookStore.findAllArticles();
        for (Article book : books) {
            Book bookFile = book.getBookRef();
            shelfBooks.add(
                    new com.tdscientist.shelfview.BookModel(
                            book.getCoverImageUrl(),
                            book.getArticleId(),
                            book.getAuthorName(),
                            bookFile.isAvailable(),
                            bookFile.isFavorited(),
                            book.getArticleTitle(),
                            book.getScholarName(),
                            isRecent(book.getPostDateValue())
                    )
            );
        }
        bookFiles = bookFileStore.findAllBooks();
        // Any change to the stored book records reruns applyFilters with the current search text,
        // so availability and favorite badges follow the data.
        bookFiles.addChangeListener(new RealmChangeListener<RealmResults<Book>>() {
            @Override
            public void onChange(RealmResults<Book> results) {
                applyFilters(searchQuery);
            }
        });
        shelfView.loadData(shelfBooks, ShelfView.BOOK_SOURCE_URL);
    }

    @Override
    public void onBookClicked(int position, View view, String bookId, String bookTitle) {
        int id = view.getId();
        Article book = bookStore.findArticle(bookId);
        Book bookFile = bookFileStore.findBook(bookId);

        Intent intent;
        switch (id) {
            case R.id.btn_info:
                intent = new Intent(ArticlesActivity.this, aDetailActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("bookTitle", bookTitle);
                break;


            case R.id.btn_delete:
                DownloadUtils.showDeleteDialog(ArticlesActivity.this, book);
                return;

            case R.id.btn_download:
                // Remembered because the permission request leaves this method before it is
                // answered, and the callback must find the article again.
                pendingBookId = bookId;
                checkPermissionAndDownload(book);
                return;

            case R.id.btn_share:
                File sharableFile = new File(bookFile.getFilePathOrEmpty());
                // Sharing stops if the file is not stored locally, and again below if no installed
                // app handles the send intent.
                if (!bookFile.isAvailable()) return;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Gives the receiving app read access to the content URI built from the app's file
                // provider authority.
                sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkURI = FileProvider.getUriForFile(
                        ArticlesActivity.this,
                        "net.veltedor.bynoonaHSlibrary.provider", sharableFile);
                sharingIntent.setType("application/pdf");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
                if (sharingIntent.resolveActivity(getPackageManager()) == null) return;

                intent = Intent.createChooser(
                        sharingIntent, "Share file...");
                break;

            case R.id.book_cover:
                File bookFileObj = new File(bookFile.getFilePathOrEmpty());
                Uri uri;
                ViewerConfig config;
                // A downloaded file opens from its local path with the normal viewer settings.
                // Otherwise the temporary folder under the download directory is created if
                // missing, and the article's body text is parsed as a URI and opened with the
                // offline settings.
                if (bookFile.isAvailable()) {
                    uri = Uri.fromFile(bookFileObj);
                    config = ((LibraryApp) getApplication()).viewerConfig;
                } else {
                    File dest = new File(DownloadUtils.getDownloadDirectory(ArticlesActivity.this) + StoragePaths.tmpDir);
                    if (!dest.exists()) dest.mkdirs();

                    uri = Uri.parse(book.getBodyText());
                    config = ((LibraryApp) getApplication()).offlineViewerConfig;
                }
                HsDocumentActivity.openDocument(ArticlesActivity.this, uri, config);
                return;

            case R.id.btn_favorite:
                String msg;
                // Toggles the favorite state and shows a long toast prefixed with the article
                // title.
                if (bookFile.isFavorited()) {
                    bookFileStore.removeFavorite(bookFile);
                    msg = bookTitle + ": " + getResources().getString(R.string.remove_from_favorites_msg);
                } else {
                    bookFileStore.addFavorite(bookFile);
                    msg = bookTitle + ": " + getResources().getString(R.string.add_to_favorites_msg);
                }

                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
        // Reached only from the info and share cases, each of which has set intent.
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.book_list_items, menu);

        // Kept in fields for onPrepareOptionsMenu and for restoring the favorites check after
        // recreation.
        favoriteMenuItem = menu.findItem(R.id.action_hs_favorite);
        // Applies the favorites flag restored earlier, since the item did not exist when it was
        // read from the bundle.
        favoriteMenuItem.setChecked(favoritesOnly);
        searchMenuItem = menu.findItem(R.id.action_hs_search);

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When saved search text exists, the search field is expanded and refilled in a later pass
        // of the main thread. setQuery also fires onQueryTextChange, which reruns applyFilters
        // with that text.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            final String query = searchQuery;
            if (handler != null && searchView != null && searchMenuItem != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        searchMenuItem.expandActionView();
                        searchView.setQuery(query, true);
                        searchView.clearFocus();
                    }
                });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the checked state of whichever item was chosen before dispatching. For the
        // favorites item, the new state becomes the filter flag.
        if (item.isChecked()) item.setChecked(false);
        else item.setChecked(true);

        switch (item.getItemId()) {
            case R.id.action_hs_favorite:
                favoritesOnly = item.isChecked();
                applyFilters(searchQuery);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the search view; filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each text change stores the text for saving and reruns the filters.
        searchQuery = query;
        applyFilters(query);
        return true;
    }

    /**
     * Hands the download to DownloadService, using the article's body text as the URL and its last
     * path segment as the file name. For example, a URL ending in /files/lesson.pdf is saved as
     * lesson.pdf in the download directory.
     */
    public void startDownload(Article book) {
        String destinationDirectory = DownloadUtils.getDownloadDirectory(getApplicationContext());

        String fileName = Uri.parse(book.getBodyText()).getLastPathSegment();

        Intent downloadService = new Intent(ArticlesActivity.this, DownloadService.class);

        // adding extra data restricted to download book
        downloadService.putExtra("ID", book.getArticleId());
        downloadService.putExtra("NType", book.getArticleTitle());
        // Fixed progress maximum of 100 passed to the service.
        downloadService.putExtra("progressMax", 100);

        downloadService.putExtra("URL", book.getBodyText());
        downloadService.putExtra("fileName", fileName);
        downloadService.putExtra("dirPath", destinationDirectory);
        downloadService.putExtra("title", book.getAuthorName());
        downloadService.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");

        // start the download service
        startService(downloadService);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches code 100 from checkPermissionAndDownload; the article is looked up again through
        // pendingBookId.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission granted, start the download.
                startDownload(bookStore.findArticle(pendingBookId));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the three stores opened in onCreate.
        bookStore.closeRealm();
        sectionStore.close();
        bookFileStore.closeRealm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The four keys written here are read back in onCreate and onRestoreInstanceState.
        outState.putString("SEARCH_QUERY_TAG", searchQuery);
        outState.putInt("SHEIKH_SPINNER_POS_TAG", sheikhSpinnerPosition);
        outState.putInt("SECTION_SPINNER_POS_TAG", sectionSpinnerPosition);
        outState.putBoolean("FAVORITES_CHECKBOX_STATUS_TAG", favoritesOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so both spinners and their adapters already exist when setSelection
        // is called below.
        searchQuery = savedInstanceState.getString("SEARCH_QUERY_TAG");
        sheikhSpinnerPosition = savedInstanceState.getInt("SHEIKH_SPINNER_POS_TAG");
        sectionSpinnerPosition = savedInstanceState.getInt("SECTION_SPINNER_POS_TAG");
        favoritesOnly = savedInstanceState.getBoolean("FAVORITES_CHECKBOX_STATUS_TAG");

        if (sheikhSpinnerPosition > 0) {
            sheikhSpinner.setSelection(sheikhSpinnerPosition);
        }
        if (sectionSpinnerPosition > 0) {
            sectionSpinner.setSelection(sectionSpinnerPosition);
        }
        if (favoritesOnly && favoriteMenuItem != null) {
            favoriteMenuItem.setChecked(favoritesOnly);
        }
    }
}
