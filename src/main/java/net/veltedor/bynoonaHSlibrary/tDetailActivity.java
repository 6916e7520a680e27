/*
 * Shows the details of one downloadable book named by the "bookId" intent extra and offers
 * download, open, share, delete and favorite actions on it. onCreate opens two repositories: one
 * supplies the descriptive record (titles, image, sections, file address) and the other the local
 * state record (file path, downloaded and favorite flags). The visible buttons and the star icon
 * are derived from the state record once at start and again by a change listener each time that
 * record changes, so toggleFavorite only writes the flag and leaves the star to the listener. A
 * download goes through a storage-permission request and then a service started with the book's
 * details as extras. onDestroy removes the listener and closes both repositories.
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

import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.Tafregh;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.TafreghRepository;

import typeface.changer.core.FontHelper;

public class tDetailActivity extends HSAppCompatActivity implements View.OnClickListener{
    /**
     * Asset path of the font used for the collapsing toolbar title in both its expanded and
     * collapsed states.
     */
    private static String fontPath = "fonts/JFFlatregular.ttf";
    private CollapsingToolbarLayout collapsingToolbar;
    private Typeface typeface;
    private ImageView headerImage;
    private TextView titleText,authorText;
    private Toolbar toolbar;
    private TextView sectionText;
    private TextView fileSizeText;
    private Button shareButton, favoriteButton, downloadButton, openButton, deleteButton;
    private TafreghRepository bookInfoRepository;
    private TafreghAuxiliaryRepository bookStateRepository;
    private Tafregh book;
    private TafreghAuxiliary bookState;
    private String bookTitle;
    private String bookId;
    private NotificationManagerCompat notificationManager;
    private final String downloadChannelId = "DOWNLOAD_CHANNEL";
    /**
     * Request code that ties the permission result back to the download request in
     * onRequestPermissionsResult.
     */
    private static final int RC_FILEPERMISSION2 = 100;
    private NotificationCompat.Builder notificationBuilder = null;

    /**
     * Shares only when the state record is marked downloaded. The file is exposed as a content Uri
     * from the FileProvider, whose authority string must match the provider declared for the app,
     * and the read-permission flag lets the receiving app open it. The resolveActivity check skips
     * the chooser when no installed app accepts a PDF send.
     */
    private void shareBook(){
        File bookFile = new File(bookState.getPathOrEmpty());
        if (bookState.isDownloaded()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri bookFileUri = FileProvider.getUriForFile(this, "net.veltedor.bynoonaHSlibrary.provider", bookFile);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bookFileUri);
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Share file..."));
            }
        }
    }

    /**
     * Opens the local file with the app's viewerConfig only when the state record is marked
     * downloaded and the file still exists. Otherwise it opens the remote file address with
     * offlineViewerConfig, so a file removed outside the app falls back to the remote copy.
     */
    private void openBook(){
        File bookFile = new File(bookState.getPathOrEmpty());
        Uri bookUri;
        ViewerConfig localConfig;
        if (bookState.isDownloaded() && bookFile.exists()) {
            bookUri = Uri.fromFile(bookFile);
            localConfig = ((LibraryApp) getApplication()).viewerConfig;
        } else {
            bookUri = Uri.parse(book.getFileUrl());
            localConfig = ((LibraryApp) getApplication()).offlineViewerConfig;
        }
        HsDocumentActivity.openDocument(this, bookUri, localConfig);
    }

    /**
     * Flips the auxiliary record's favorite flag, and the star icon follows that same flag.
     */
    private void toggleFavorite() {
        if (bookState.isFavorite()) {
            bookStateRepository.unmarkFavorite(bookState);
            Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.remove_from_favorites_msg), Toast.LENGTH_LONG).show();
        } else {
            bookStateRepository.markFavorite(bookState);
            Toast.makeText(this, bookTitle + ": " + getResources().getString(R.string.add_to_favorites_msg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the book to DownloadUtils to show a delete dialog; this method changes no state
     * itself, and the buttons follow only changes to the state record.
     */
    private void deleteBook(){
        DownloadUtils.showDeleteDialog(this, book);
    }


    private void downloadBook(){
        requestStoragePermission();
    }

    /**
     * On Android M and later, the download starts only from onRequestPermissionsResult after the
     * user grants write access. Earlier versions grant permissions at install time, so the service
     * starts at once.
     */
    private void requestStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, RC_FILEPERMISSION2);
        } else {
            startDownloadService();
        }
    }


    /**
     * Sends the book's id, titles, file address, target directory and file name to DownloadService
     * as extras and starts it with the start-foreground action. The file name is the last path
     * segment of the file address, so an address ending in /vol2.pdf saves as vol2.pdf. The sort
     * order value goes out as progressMax, the same value shown in onCreate as the file size.
     */
    public void startDownloadService(){
        String dirPath = DownloadUtils.getDownloadDirectory(getApplicationContext());
        String fileName = Uri.parse(book.getFileUrl()).getLastPathSegment();
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("ID", book.getId());
        intent.putExtra("NType", book.getTitle());
        intent.putExtra("URL", book.getFileUrl());
        intent.putExtra("fileName",fileName );
        intent.putExtra("dirPath",dirPath );
        intent.putExtra("title", book.getSubtitle());
        intent.putExtra("progressMax", book.getSortOrder());
        intent.setAction("net.veltedor.bynoonaHSlibrary.action.download.startforground");
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each of the five buttons registered in onCreate has
        // one case.
        switch (v.getId()) {
            case R.id.bdetail_btn_download:
                downloadBook();
                break;
            case R.id.bdetail_btn_delete:
                deleteBook();
                break;
            case R.id.bdetail_btn_open:
                openBook();
                break;
            case R.id.bdetail_btn_share:
                shareBook();
                break;
            case R.id.bdetail_btn_favorite:
                toggleFavorite();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdetail);

//------------------------------------------------------------------------------------------------------------------ToolBar lines
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // Installs the toolbar as the action bar; the getSupportActionBar() calls further down
        // depend on it being set first.
        setSupportActionBar(toolbar);

        FontHelper fontHelper = new FontHelper(this);
        String jFontPath = "fonts/JFFlatregular.ttf";
        fontHelper.applyFont(this, jFontPath, true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

//------------------------------------------------------------------------------------------------------------------ToolBar lines
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        headerImage = (ImageView) findViewById(R.id.img_header_bg);
        titleText = (TextView) findViewById(R.id.bdetail_txt_title);
        authorText = (TextView) findViewById(R.id.bdetail_txt_author);
        sectionText = (TextView) findViewById(R.id.bdetail_txt_section);
        fileSizeText = (TextView) findViewById(R.id.bdetail_txt_filesize);
        downloadButton = (Button) findViewById(R.id.bdetail_btn_download);
        shareButton = (Button) findViewById(R.id.bdetail_btn_share);
        favoriteButton = (Button) findViewById(R.id.bdetail_btn_favorite);
        openButton = (Button) findViewById(R.id.bdetail_btn_open);
        deleteButton = (Button) findViewById(R.id.bdetail_btn_delete);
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

        // Both extras come from the launching intent: bookId keys both repository lookups below,
        // and bookTitle fills the toolbar title and the favorite toasts.
        bookId = getIntent().getStringExtra("bookId");
        bookTitle = getIntent().getStringExtra("bookTitle");
        // Load the Fonts into the collapsingToolbarLayout
        typeface = Typeface.createFromAsset(getAssets(), fontPath);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        collapsingToolbar.setTitle(bookTitle);
        collapsingToolbar.setCollapsedTitleTypeface(typeface);
        collapsingToolbar.setExpandedTitleTypeface(typeface);

        // Each repository is opened here and closed in onDestroy, because the records found here
        // stay in use for the activity's whole life.
        bookInfoRepository = new TafreghRepository();
        bookInfoRepository.open();
        book = bookInfoRepository.findTafregh(bookId);

        bookStateRepository = new TafreghAuxiliaryRepository();
        bookStateRepository.open();
        // The state record is used below without a null check, so a state record must exist for
        // every book id that opens this screen.
        bookState = bookStateRepository.findById(bookId);

        // The file's existence is checked again here even though isDownloaded is called too, so the
        // download button returns if the file was removed outside the app.
        File file = new File(bookState.getPathOrEmpty());
        if (bookState.isDownloaded() && file.exists()) {
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        // A filled star when favorited and an outline otherwise; the listener below repeats this
        // choice on each change.
        final Drawable favoriteIcon = bookState.isFavorite() ? getResources().getDrawable(R.drawable.ic_star2)
                : getResources().getDrawable(R.drawable.ic_star_border2);
        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, favoriteIcon, null, null);

        // refresh the buttons whenever the stored record changes
        bookState.addChangeListener(new RealmObjectChangeListener<TafreghAuxiliary>() {
            @Override
            public void onChange(TafreghAuxiliary auxiliary, ObjectChangeSet changeSet) {
                // Applies the same visibility and icon rules as the setup above to the changed
                // record, so a finished download, a delete or a favorite toggle updates the screen
                // without a reload.
                File file = new File(auxiliary.getPathOrEmpty());
                if (auxiliary.isDownloaded() && file.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                }
                final Drawable favoriteIcon = auxiliary.isFavorite() ? getResources().getDrawable(R.drawable.ic_star2)
                        : getResources().getDrawable(R.drawable.ic_star_border2);
                favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null, favoriteIcon, null, null);
            }
        });
        // load the backdrop image with picaso
        Picasso.get().load(book.getImageUrl()).fit().centerCrop().into(headerImage);
        titleText.setText(book.getSubtitle());
        authorText.setText(book.getScholar());
        // Each section title goes on its own line, which leaves a trailing newline after the last
        // one.
        for (Section section: book.getSections()) {
            sectionText.append(section.getTitle() + "\n");
        }
        // The sort order value is formatted as a file size here, as in the progressMax extra of
        // startDownloadService.
        fileSizeText.setText(DownloadUtils.formatFileSize(this, book.getSortOrder()));
    }

    @Override
    protected void onDestroy() {
        bookInfoRepository.close();
        // The listener is removed before the state repository closes, while the record it watches
        // is still valid.
        bookState.removeAllChangeListeners();
        bookStateRepository.close();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because one permission was requested; a denial, or an
        // empty result from an interrupted request, starts nothing.
        if (requestCode == RC_FILEPERMISSION2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadService();
            }
        }
    }
}
