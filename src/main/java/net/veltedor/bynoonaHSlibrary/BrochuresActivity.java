/*
 * Lists brochures on a shelf view and lets the user narrow them by scholar spinner, section
 * spinner, search text and a favorites-only menu toggle. The three repositories are opened in
 * onCreate and closed in onDestroy. Each filter change stores its value in a field and calls
 * reloadShelf, which queries the brochure store again, reads each brochure's downloaded and
 * favorite flags from its auxiliary record, and reloads the shelf. A change listener on all
 * auxiliary records also calls reloadShelf, so download and favorite changes appear without an
 * explicit refresh. Shelf clicks are dispatched by the clicked view's id to open, favorite,
 * delete, download, detail or share actions. Downloads on newer platforms pass through a storage
 * permission request whose result resumes the download through pendingDownloadId.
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

import com.soldebex.pdf.config.ViewerConfig;
import com.tdscientist.shelfview.BookModel;
import com.tdscientist.shelfview.ShelfView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.SectionRepository;

public class BrochuresActivity extends HSAppCompatActivity implements SearchView.OnQueryTextListener, ShelfView.BookClickListener {

    Toolbar toolbar;
    /**
     * Latest query result; reloadShelf replaces it on every filter change.
     */
    RealmResults<Brochure> books;
    /**
     * Held in a field so these results, and the change listener registered on them in onCreate,
     * stay referenced while the activity lives.
     */
    RealmResults<BookAuxiliary> bookInfos;
    private boolean favoritesOnly;
    AppCompatSpinner shaikhSpinner = null;
    AppCompatSpinner sectionSpinner = null;
    /**
     * Spinner positions are saved to and restored from the bundle; position 0 is the prepended
     * "all" entry, meaning no filter.
     */
    private int sheikhSpinnerPos;
    private int sectionSpinnerPos;
    private Handler handler;
    /**
     * Id of the brochure whose download waits on the permission result; set when the download
     * button is clicked.
     */
    private String pendingDownloadId = "";
    private ShelfView shelfView = null;
    private BrochureRepository bookStore = null;
    private BookAuxiliaryRepository bookInfoStore = null;
    private SectionRepository sectionStore = null;
    /**
     * Spinner position p maps to index p - 1 in this list and in authorNames, because each adapter
     * has an "all" label at position 0.
     */
    private List<Section> sections;
    private List<String> authorNames;
    /**
     * Only the initial shelf is built into this list; reloadShelf builds a fresh list each time.
     */
    private ArrayList<BookModel> shelfBooks = new ArrayList<>();;
    /**
     * Can be null after a restore through getString, which is why the spinner listeners substitute
     * an empty string.
     */
    private String searchQuery = "";
    private MenuItem searchItem;
    private MenuItem favoriteItem;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book);

        // The repositories must be opened before the queries below and stay open until onDestroy
        // closes them.
        bookStore = new BrochureRepository();
        bookInfoStore = new BookAuxiliaryRepository();
        bookInfoStore.open();
        sectionStore = new SectionRepository();

        bookStore.open();
        sectionStore.open();

        toolbar = findViewById(R.id.hsToolbar);
        setSupportActionBar(toolbar);

        shaikhSpinner = toolbar.findViewById(R.id.hs_shaikh_spinner);
        sectionSpinner = toolbar.findViewById(R.id.hs_section_spinner);
        handler = new Handler();

        // Loaded before the adapters are built, and kept because reloadShelf turns spinner
        // positions back into filter values through these lists.
        authorNames = bookStore.listScholars();
        sections = sectionStore.findAllSections();

        ArrayAdapter<String> sections_adapter = new ArrayAdapter<>(this,
                R.layout.hs_spinner_item, buildSectionLabels(sections));
        sections_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<String> authors_adapter = new ArrayAdapter<>(this,
                R.layout.hs_spinner_item, prependAllAuthors(authorNames));
        authors_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        shaikhSpinner.setAdapter(authors_adapter);
        sectionSpinner.setAdapter(sections_adapter);

        // On recreation, restores the filters; setSelection is skipped for position 0 because that
        // is already the default.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("SEARCH_QUERY_TAG");
            sheikhSpinnerPos = savedInstanceState.getInt("SHEIKH_SPINNER_POS_TAG");
            sectionSpinnerPos = savedInstanceState.getInt("SECTION_SPINNER_POS_TAG");
            favoritesOnly = savedInstanceState.getBoolean("FAVORITES_CHECKBOX_STATUS_TAG");

            if (sheikhSpinnerPos > 0) {
                shaikhSpinner.setSelection(sheikhSpinnerPos);
            }

            if (sectionSpinnerPos > 0) {
                sectionSpinner.setSelection(sectionSpinnerPos);
            }

            if (favoritesOnly && favoriteItem != null) {
                favoriteItem.setChecked(favoritesOnly);
            }
        }

        shaikhSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection records its position and rebuilds the shelf with the current
                // search text.
                sheikhSpinnerPos = position;
                reloadShelf((searchQuery != null) ? searchQuery : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sectionSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sectionSpinnerPos = position;
                reloadShelf((searchQuery != null) ? searchQuery : "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        shelfView = findViewById(R.id.shelfView);
        shelfView.setOnBookClicked(this);

        // The initial shelf takes its flags from each brochure's linked auxiliary record, while
        // later reloads look the record up by id.
        books = bookStore.findAllBrochures();
        for (Brochure book : books) {
            shelfBooks.add(new BookModel(book.getImageUrl(), book.getId(), book.getSubtitle(),
                    book.getBrochureAuxiliary().isDownloaded(), book.getBrochureAuxiliary().isFavorite(),
                    book.getTitle(), book.getScholar(), isRecent(book.getPostDate())));
        }

        bookInfos = bookInfoStore.findAll();
        // Any change to auxiliary records, such as a finished download or a toggled favorite,
        // reruns the current filtered query.
        bookInfos.addChangeListener(new RealmChangeListener<RealmResults<BookAuxiliary>>() {
            @Override
            public void onChange(RealmResults<BookAuxiliary> books) {
                reloadShelf(searchQuery);
            }
        });

        shelfView.loadData(shelfBooks, ShelfView.BOOK_SOURCE_URL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_list_items, menu);

        // The menu is created after onCreate, so the favorites check state is applied here from
        // the restored field.
        favoriteItem = menu.findItem(R.id.action_hs_favorite);
        favoriteItem.setChecked(favoritesOnly);

        searchItem = menu.findItem(R.id.action_hs_search);
        searchView = (SearchView) searchItem.getActionView();
        // Keeps the search field expanded instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the repositories opened in onCreate.
        bookStore.close();
        sectionStore.close();
        bookInfoStore.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the checked state of whichever item was chosen; only the favorites item is then
        // handled here, and the others go to the superclass.
        if (item.isChecked()) {
            item.setChecked(false);
        } else {
            item.setChecked(true);
        }

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_hs_favorite) {
            favoritesOnly = item.isChecked();
            reloadShelf(searchQuery);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Puts a restored, non-empty search back into the SearchView; the work is posted to the
        // handler so it runs after menu preparation has finished.
        if (searchQuery != null && !searchQuery.isEmpty() && handler != null && searchView != null && searchItem != null) {
            final String query = searchQuery;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    searchItem.expandActionView();
                    // Setting the query fires onQueryTextChange, which reloads the shelf with this
                    // text.
                    searchView.setQuery(query, true);
                    searchView.clearFocus();
                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code used in downloadWithPermission, and only one permission is
        // requested, so only the first result is checked; on denial nothing is started.
        if (requestCode == 100) {
            if ( (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
                startDownload(bookStore.findBrochure(this.pendingDownloadId));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads the same four keys that onSaveInstanceState writes.
        searchQuery = savedInstanceState.getString("SEARCH_QUERY_TAG");
        sheikhSpinnerPos = savedInstanceState.getInt("SHEIKH_SPINNER_POS_TAG");
        sectionSpinnerPos = savedInstanceState.getInt("SECTION_SPINNER_POS_TAG");
        favoritesOnly = savedInstanceState.getBoolean("FAVORITES_CHECKBOX_STATUS_TAG");

        if (sheikhSpinnerPos > 0) {
            shaikhSpinner.setSelection(sheikhSpinnerPos);
        }

        if (sectionSpinnerPos > 0) {
            sectionSpinner.setSelection(sectionSpinnerPos);
        }

        if (favoritesOnly && favoriteItem != null) {
            favoriteItem.setChecked(favoritesOnly);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("SEARCH_QUERY_TAG", searchQuery);
        savedInstanceState.putInt("SHEIKH_SPINNER_POS_TAG", sheikhSpinnerPos);
        savedInstanceState.putInt("SECTION_SPINNER_POS_TAG", sectionSpinnerPos);
        savedInstanceState.putBoolean("FAVORITES_CHECKBOX_STATUS_TAG", favoritesOnly);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * For example, ["A", "B"] becomes [all-authors label, "A", "B"], which matches the p - 1
     * lookup in reloadShelf.
     */
    private List<String> prependAllAuthors(List<String> list) {
        List<String> newList = new ArrayList<>();

        newList.add(0, getResources().getString(R.string.sp_item_all_authors));
        newList.addAll(list);

        return newList;
    }

    /**
     * Builds an indented section tree: index 0 is the all-sections label, and each section's title
     * is prefixed by the indicator string repeated getOrder() times, each copy followed by a
     * space. For example, order 2 gives "indicator indicator title".
     */
    private List<String> buildSectionLabels(List<Section> sections) {
        List<String> items = new ArrayList<>();

        items.add(getResources().getString(R.string.sp_item_all_sections));

        for (Section section : sections) {
            String tree_indecator = "";

            for (int i = 0; i < section.getOrder(); i++) {
                tree_indecator = tree_indecator + getResources().getString(R.string.dropdown_tree_indecator) + " ";
            }

            items.add(tree_indecator + section.getTitle());
        }

        return items;
    }

    // A brochure counts as recent for 15 days after its post date
    private boolean isRecent(Date date) {
        // Integer division truncates to whole days, so an age of 15 days 23 hours counts as 15 and
        // is recent, while 16 days is not; a future date gives a negative age and also counts as
        // recent.
        return (new Date().getTime() - date.getTime()) / 1000L / 60L / 60L / 24L <= 15L;
    }

    private void reloadShelf(String query) {
        // The search text is lowercased before it is passed to the brochure query.
        String filteredQuery = query.toLowerCase();
        String shaikhFilter = "";
        String sectionFilter = "";

        Log.d("bookActivity", "shaikhSpinner: " + shaikhSpinner.getSelectedItemPosition());
        Log.d("bookActivity", "sectionSpinner: " + sectionSpinner.getSelectedItemPosition());

        // Position 0 leaves the filter as an empty string, meaning all scholars; the same holds
        // for sections below.
        if (shaikhSpinner.getSelectedItemPosition() != 0) {
            shaikhFilter = authorNames.get(shaikhSpinner.getSelectedItemPosition() - 1);
        }

        if (sectionSpinner.getSelectedItemPosition() != 0) {
            sectionFilter = sections.get(sectionSpinner.getSelectedItemPosition() - 1).getTitle();
        }

        // Replaces the field; the local list declared next shadows it, so the loop reads
        // this.books explicitly.
        books = bookStore.queryBrochures(filteredQuery, shaikhFilter, sectionFilter, this.favoritesOnly);
        ArrayList<BookModel> books = new ArrayList<>();

        for (Brochure book : this.books) {
            // The auxiliary record is read afresh for each brochure so the flags reflect the
            // latest download and favorite state.
            BookAuxiliary bookInfo = bookInfoStore.findById(book.getId());
            books.add(new BookModel(book.getImageUrl(), book.getId(), book.getSubtitle(),
                    bookInfo.isDownloaded(), bookInfo.isFavorite(),
                    book.getTitle(), book.getScholar(), isRecent(book.getPostDate())));
        }

        shelfView.loadData(books, ShelfView.BOOK_SOURCE_URL);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        reloadShelf(newText);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public void onBookClicked(int position, View view, String bookId, String bookTitle) {
        // Both records are looked up by id, then the action is chosen by which child view of the
        // book was clicked.
        Brochure book = bookStore.findBrochure(bookId);
        BookAuxiliary bookInfo = bookInfoStore.findById(bookId);

        switch (view.getId()) {
            case R.id.book_cover:
                File file = new File(bookInfo.getPathOrEmpty());
                Uri uri;
                ViewerConfig config;

                // Opens the local copy only when it is marked downloaded and the file still
                // exists; otherwise the temp directory is created if absent and the document is
                // streamed from its URL with the online viewer config.
                if (bookInfo.isDownloaded() && file.exists()) {
                    uri = Uri.fromFile(file);
                    config = ((LibraryApp) getApplication()).viewerConfig;
                } else {
                    File dir = new File(DownloadUtils.getDownloadDirectory(this) + StoragePaths.tmpDir );

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    uri = Uri.parse(book.getFileUrl());
                    config = ((LibraryApp) getApplication()).onlineViewerConfig;
                }

                HsDocumentActivity.openDocument(this, uri, config);
                break;
            case R.id.btn_favorite:
                // Toggles the favorite; the auxiliary change listener then reloads the shelf.
                if (bookInfo.isFavorite()) {
                    bookInfoStore.unmarkFavorite(bookInfo);
                    Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.remove_from_favorites_msg), Toast.LENGTH_LONG).show();
                } else {
                    bookInfoStore.markFavorite(bookInfo);
                    Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.add_to_favorites_msg), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_delete:
                DownloadUtils.showDeleteDialog(this, book);
                break;
            case R.id.btn_download:
                // Remembered so onRequestPermissionsResult can find the brochure again after the
                // permission dialog.
                this.pendingDownloadId = bookId;
                downloadWithPermission(book);
                break;
            case R.id.btn_info:
                Intent intent = new Intent(this, brDetailActivity.class);
                intent.putExtra("bookId", bookId);
                intent.putExtra("bookTitle", bookTitle);
                startActivity(intent);
                break;
            case R.id.btn_share:
                File sharedFile = new File(bookInfo.getPathOrEmpty());

                // Sharing happens only for downloaded brochures, through a FileProvider content
                // URI with a read grant, and the chooser opens only if some app can handle the
                // PDF.
                if (bookInfo.isDownloaded()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Uri uriPath = FileProvider.getUriForFile(this, "net.veltedor.bynoonaHSlibrary.provider", sharedFile);

                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriPath);

                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(shareIntent, "Share file..."));
                    }
                }
                break;
            default:
                break;
        }
    }

    // WRITE_EXTERNAL_STORAGE permission
    private void downloadWithPermission(Brochure book) {
        // On API 23 and above, the permission is always requested and the download continues in
        // onRequestPermissionsResult when it is granted; below that, the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            startDownload(book);
        }
    }

    public void startDownload(Brochure book) {
        String dirPath = DownloadUtils.getDownloadDirectory(getApplicationContext());
        // The saved file name is the URL's last path segment, so ".../docs/a.pdf" gives "a.pdf".
        String fileName = Uri.parse(book.getFileUrl()).getLastPathSegment();

        // The service receives everything it needs through extras, and the action string selects
        // how it starts the download.
        Intent downloadServiceIntent = new Intent(this, DownloadService.class);

        downloadServiceIntent.putExtra("ID", book.getId());
        downloadServiceIntent.putExtra("NType", book.getTitle());
        downloadServiceIntent.putExtra("progressMax", book.getSortOrder());
        downloadServiceIntent.putExtra("URL", book.getFileUrl());
        downloadServiceIntent.putExtra("fileName", fileName);
        downloadServiceIntent.putExtra("dirPath", dirPath);
        downloadServiceIntent.putExtra("title", book.getSubtitle());
        downloadServiceIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");

        startService(downloadServiceIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
