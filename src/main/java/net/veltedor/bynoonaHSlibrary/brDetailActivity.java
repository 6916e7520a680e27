/*
 * Shows one brochure, chosen by the "bookId" intent extra, in a collapsing-toolbar detail screen
 * with buttons to open, download, delete, favorite and share it. The brochure's content comes from
 * BrochureRepository and its local state (file path, downloaded flag, favorite flag) from
 * BookAuxiliaryRepository. onCreate sets which buttons are visible and which star icon shows from
 * that state, and a Realm object listener repeats the same rules whenever the state changes.
 * Because of this the action methods only write state or start work and leave the screen updates
 * to the listener. Downloads go through a storage permission request with code 100 before the
 * download service is started.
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
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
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

import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Section;

import typeface.changer.core.FontHelper;

public class brDetailActivity extends HSAppCompatActivity implements View.OnClickListener {

    private String bookId;
    private String bookTitle;
    private Toolbar toolbar;
    private Button openButton;
    private Button downloadButton;
    private Button deleteButton;
    private Button favoriteButton;
    private Button shareButton;
    /**
     * Also loaded as a Typeface in onCreate for the collapsing toolbar titles, which the
     * FontHelper call does not reach.
     */
    private static String fontPath = "fonts/JFFlatregular.ttf";
    private CollapsingToolbarLayout collapsingToolbar;
    private Typeface typeface;
    private ImageView headerImage;
    private TextView titleView;
    private TextView authorView;
    private TextView sectionView;
    private TextView fileSizeView;
    private BrochureRepository bookInfoRepository;
    private BookAuxiliaryRepository bookStateRepository;
    /**
     * Managed Realm object whose change listener drives button visibility and the star icon; it is
     * valid only while bookStateRepository is open.
     */
    private BookAuxiliary bookState;
    private Brochure book;
    private NotificationManagerCompat notificationManager;
    private final String downloadChannelId = "DOWNLOAD_CHANNEL";

    private NotificationCompat.Builder notificationBuilder = null;

    private void shareBook() {
        // An empty path gives a File that does not exist.
        File file = new File(this.bookState.getPathOrEmpty());

        // The share button is enabled by isDownloaded, the same flag onCreate uses together with
        // file existence to show it.
        if (bookState.isDownloaded()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The authority must match the manifest's FileProvider entry, and the read-grant flag
            // set above lets the receiving app open the content URI.
            Uri documentUri = FileProvider.getUriForFile(this,
                    "net.veltedor.bynoonaHSlibrary.provider",
                    file);

            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, documentUri);
            // With no app able to take the send intent, nothing happens instead of an
            // ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Share file..."));
            }
        }
    }

    // Opens the local copy when present, otherwise the remote file with the offline viewer config
    private void openBook() {
        Uri uri;
        File file = new File(this.bookState.getPathOrEmpty());
        ViewerConfig targetViewerConfig;

        // When isDownloaded is false or the file is gone the book opens from its remote URL.
        if (bookState.isDownloaded() && file.exists()) {
            uri = Uri.fromFile(file);
            targetViewerConfig = ((LibraryApp) getApplication()).viewerConfig;
        } else {
            uri = Uri.parse(book.getFileUrl());
            // Remote opening uses the application's offline viewer config, and local files use its
            // regular viewerConfig.
            targetViewerConfig = ((LibraryApp) getApplication()).offlineViewerConfig;
        }

        HsDocumentActivity.openDocument(this, uri, targetViewerConfig);
    }

    private void toggleFavorite() {
        // This toggle switches the isFavorite flag, and the star icon in onCreate and the
        // listener is drawn from that same flag.
        if (bookState.isFavorite()) {
            // No UI update here: the change listener in onCreate redraws the star once the flag is
            // written.
            bookStateRepository.unmarkFavorite(bookState);
            Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.remove_from_favorites_msg), Toast.LENGTH_LONG).show();
        } else {
            bookStateRepository.markFavorite(bookState);
            Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.add_to_favorites_msg), Toast.LENGTH_LONG).show();
        }
    }

    private void deleteBook() {
        // The dialog owns the deletion; if it clears the downloaded state, the listener swaps the
        // buttons back.
        DownloadUtils.showDeleteDialog(this, this.book);
    }


    private void startDownload() {
        checkPermissionThenDownload();
    }

    private void checkPermissionThenDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the download continues only in onRequestPermissionsResult after
            // a grant; below that it starts at once.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            startDownloadService();
        }
    }

    public void startDownloadService() {
        String filePath = DownloadUtils.getDownloadDirectory(getApplicationContext());
        // The stored file name is the URL's last path segment, for example "x.pdf" from a URL
        // ending in "/docs/x.pdf".
        String lastSegment = Uri.parse(this.book.getFileUrl()).getLastPathSegment();

        Intent downloadIntent = new Intent(this, DownloadService.class);

        downloadIntent.putExtra("ID", book.getId());
        downloadIntent.putExtra("NType", book.getTitle());
        // The sort order is sent as "progressMax"; onCreate formats the same value as the file
        // size.
        downloadIntent.putExtra("progressMax", book.getSortOrder());
        downloadIntent.putExtra("URL", book.getFileUrl());
        downloadIntent.putExtra("fileName", lastSegment);
        downloadIntent.putExtra("dirPath", filePath);
        downloadIntent.putExtra("title", book.getSubtitle());
        // Uses the same extra keys and action string as the shelf screen's download, so
        // DownloadService handles both the same way.
        downloadIntent.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");
        startService(downloadIntent);
    }

    @Override
    public void onClick(View v) {
        // All five buttons share this listener, so the clicked view's id chooses the action.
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

        FontHelper fontHlp = new FontHelper(this);
        String customFont = "fonts/JFFlatregular.ttf";
        fontHlp.applyFont(this, customFont, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        this.headerImage = (ImageView) findViewById(R.id.img_header_bg);

        this.titleView = (TextView) findViewById(R.id.bdetail_txt_title);
        this.authorView = (TextView) findViewById(R.id.bdetail_txt_author);
        this.sectionView = (TextView) findViewById(R.id.bdetail_txt_section);
        this.fileSizeView = (TextView) findViewById(R.id.bdetail_txt_filesize);

        this.downloadButton = (Button) findViewById(R.id.bdetail_btn_download);
        this.shareButton = (Button) findViewById(R.id.bdetail_btn_share);
        this.favoriteButton = (Button) findViewById(R.id.bdetail_btn_favorite);
        this.openButton = (Button) findViewById(R.id.bdetail_btn_open);
        this.deleteButton = (Button) findViewById(R.id.bdetail_btn_delete);

        // Every button gets its icon above the text; the favorite icon set here is replaced below
        // by the stored state.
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
        notificationManager = NotificationManagerCompat.from(this);

        // Both extras are read with no fallback; the id selects the brochure and the state record,
        // and the title labels the toolbar and toasts.
        bookId = getIntent().getStringExtra("bookId");
        bookTitle = getIntent().getStringExtra("bookTitle");
        this.typeface = Typeface.createFromAsset(getAssets(), fontPath);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        collapsingToolbar.setTitle(bookTitle);
        collapsingToolbar.setCollapsedTitleTypeface(typeface);
        collapsingToolbar.setExpandedTitleTypeface(typeface);


        bookInfoRepository = new BrochureRepository();
        bookInfoRepository.open();
        // The brochure and its state are both looked up by the same id.
        book = bookInfoRepository.findBrochure(bookId);

        bookStateRepository = new BookAuxiliaryRepository();
        bookStateRepository.open();
        bookState = bookStateRepository.findById(bookId);

        File file = new File(this.bookState.getPathOrEmpty());

        // Download shows only when the book is not marked downloaded or its file is gone, and
        // share and delete show only otherwise, so the two groups are never visible together.
        if (bookState.isDownloaded() && file.exists()) {
            this.downloadButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.VISIBLE);
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.downloadButton.setVisibility(View.VISIBLE);
            this.shareButton.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.GONE);
        }

        Drawable image = bookState.isFavorite() ?
                getResources().getDrawable(R.drawable.ic_star2) :
                getResources().getDrawable(R.drawable.ic_star_border2);

        this.favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);

        // Keep the buttons in sync with the stored download and favorite state
        this.bookState.addChangeListener(new RealmObjectChangeListener<BookAuxiliary>() {
            @Override
            public void onChange(BookAuxiliary auxiliary, ObjectChangeSet changeSet) {
                File file = new File(auxiliary.getPathOrEmpty());

                if (auxiliary.isDownloaded() && file.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                }

                Drawable image = auxiliary.isFavorite() ?
                        getResources().getDrawable(R.drawable.ic_star2) :
                        getResources().getDrawable(R.drawable.ic_star_border2);
                favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
            }
        });

        // fit() waits until the header has its measured size, then centerCrop fills it and crops
        // the overflow.
        Picasso.get().load(book.getImageUrl()).fit().centerCrop().into(headerImage);
        titleView.setText(book.getSubtitle());
        authorView.setText(book.getScholar());
        // Lists every section of the brochure, one title per line.
        for (Section section : book.getSections()) {
            sectionView.append(section.getTitle() + "\n");
        }
        // Formats getSortOrder as a human-readable size with this activity's context.
        fileSizeView.setText(DownloadUtils.formatFileSize(this, book.getSortOrder()));
    }

    @Override
    protected void onDestroy() {
        bookInfoRepository.close();
        // Listeners are removed while the repository is still open, because the managed object
        // cannot be used once its Realm is closed.
        bookState.removeAllChangeListeners();
        bookStateRepository.close();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Only a grant of the first requested permission starts the download; a denial or an
            // empty result leaves the screen unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadService();
            }
        }
    }

}
