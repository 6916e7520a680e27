/*
 * Home screen with six cards: four open content list screens, one opens settings and one shows an
 * about dialog. onCreate loads the bundled font, applies it across the activity and to the
 * collapsing toolbar titles, wires every card to the shared onClick, and creates the single Dialog
 * that showAboutDialog fills on each call. The about dialog sets its own fonts and icon sides from
 * the locale's direction, and hooks each button to a view, chat or mail intent. onResume recreates
 * the screen once when the static restartRequired flag is set.
 */
package net.veltedor.bynoonaHSlibrary;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.text.TextUtilsCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Locale;

import typeface.changer.core.FontHelper;

public class HomeActivity extends HSAppCompatActivity
        implements View.OnClickListener {

    /* Layout */
    private CardView booksCard;
    private CardView tafreghatCard;
    private CardView brochuresCard;
    private CardView articlesCard;
    private CardView aboutCard;
    private CardView settingsCard;
    private CollapsingToolbarLayout toolbarLayout;
    /**
     * Created once in onCreate; showAboutDialog resets its content and listeners each time it is
     * shown.
     */
    private Dialog aboutDialog;
    /**
     * Asset path of the font used for titles and dialog texts; onCreate passes the same path as a
     * literal to FontHelper.
     */
    private static String fontPath = "fonts/JFFlatregular.ttf";
    private Typeface typeface;

    /**
     * Read and cleared in onResume; setting it from elsewhere makes the next resume recreate this
     * screen.
     */
    public static boolean restartRequired;

    /**
     * Rebuilds the dialog on every call. It inflates the layout again, looks up its views, sets
     * fonts and icon sides, attaches fresh listeners and then shows the dialog.
     */
    private void showAboutDialog() {
        // The icons below are placed at the start of the text: on the left for a left-to-right
        // locale, on the right otherwise.
        boolean ltrMode = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR);

        // This local font shadows the field and is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), fontPath);

        aboutDialog.setContentView(R.layout.about_dailog);
        // A transparent window background leaves only the layout's own drawing visible.
        aboutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        AppCompatImageView closeButton = (AppCompatImageView) aboutDialog.findViewById(R.id.btn_close);
        TextView aboutBoxTitle = (TextView) aboutDialog.findViewById(R.id.about_box_title);
        TextView organizationName = (TextView) aboutDialog.findViewById(R.id.veltedor);
        TextView aboutBoxAppName = (TextView) aboutDialog.findViewById(R.id.about_box_app_name);
        TextView aboutBoxAppVersion = (TextView) aboutDialog.findViewById(R.id.about_box_app_version);
        TextView aboutBoxCopyright = (TextView) aboutDialog.findViewById(R.id.about_box_copyright_txt);
        AppCompatImageView website = (AppCompatImageView) aboutDialog.findViewById(R.id.website);
        AppCompatImageView twitter = (AppCompatImageView) aboutDialog.findViewById(R.id.twitter);
        AppCompatImageView youtube = (AppCompatImageView) aboutDialog.findViewById(R.id.youtube);
        AppCompatImageView facebook = (AppCompatImageView) aboutDialog.findViewById(R.id.facebook);
        AppCompatImageView googleplus = (AppCompatImageView) aboutDialog.findViewById(R.id.googleplus);
        AppCompatImageView flickr = (AppCompatImageView) aboutDialog.findViewById(R.id.flickr);
        AppCompatImageView blogger = (AppCompatImageView) aboutDialog.findViewById(R.id.blogger);
        AppCompatImageView tumblr = (AppCompatImageView) aboutDialog.findViewById(R.id.tumblr);
        AppCompatImageView instagram = (AppCompatImageView) aboutDialog.findViewById(R.id.instagram);
        AppCompatImageView telegram = (AppCompatImageView) aboutDialog.findViewById(R.id.telegram);
        Button whatsapp1 = (Button) aboutDialog.findViewById(R.id.about_box_whatsapp1);
        Button whatsapp2 = (Button) aboutDialog.findViewById(R.id.about_box_whatsapp2);
        Button email = (Button) aboutDialog.findViewById(R.id.about_box_email);

        aboutBoxTitle.setTypeface(typeface);
        aboutBoxAppName.setTypeface(typeface);
        aboutBoxCopyright.setTypeface(typeface);
        organizationName.setTypeface(typeface);
        whatsapp1.setTypeface(typeface);
        whatsapp2.setTypeface(typeface);

        // setCompoundDrawablesWithIntrinsicBounds takes left, top, right and bottom, so the first
        // slot puts the icon on the left and the third puts it on the right.
        if (ltrMode) {
            whatsapp1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.about_box_icon_whatsapp), null, null, null);
            whatsapp2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.about_box_icon_whatsapp), null, null, null);
            email.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.about_box_icon_email), null, null, null);
        } else {
            whatsapp1.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.about_box_icon_whatsapp), null);
            whatsapp2.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.about_box_icon_whatsapp), null);
            email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.about_box_icon_email), null);
        }
            // Close only dismisses the dialog; the same Dialog object is filled again on the next
            // show.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aboutDialog.dismiss();
                }
            });
            // Each link button opens its fixed address with ACTION_VIEW, to be handled by a
            // browser or a matching app.
            website.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplelibrary.example/ar")));
                }
            });
            twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleLibrary")));
            }
        });
            youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/ExampleLibrary?sub_confirmation=1")));
            }
        });
            facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplelibrary")));
            }
        });
            googleplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/+ExampleLibrary")));
            }
        });
            flickr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.flickr.com/photos/examplelibrary/")));
            }
        });
            blogger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplelibrary.blogspot.com/")));
            }
        });
            tumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplelibrary.tumblr.com/")));
            }
        });
            instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/examplelibrary")));
            }
        });
            telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/examplelibrary")));
            }
        });
            // Builds a chat link with a fixed number and a UTF-8 URL-encoded message, and
            // setPackage limits it to one app. If that app is not installed, resolveActivity
            // returns null and the tap does nothing. The catch also covers the checked encoding
            // exception from URLEncoder.encode.
            whatsapp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                String url;
                try {
                    url = "https://api.whatsapp.com/send?phone=15550100001&text=" + URLEncoder.encode("السلام عليكم ورحمة الله", "UTF-8");
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setData(Uri.parse(url));
                    if (sendIntent.resolveActivity(pm) != null) {
                        startActivity(sendIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
            // Works like the first chat button but uses the second number.
            whatsapp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                String url = "";
                try {
                    url = "https://api.whatsapp.com/send?phone=15550100002&text=" + URLEncoder.encode("السلام عليكم ورحمة الله", "UTF-8");
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setData(Uri.parse(url));
                    if (sendIntent.resolveActivity(pm) != null) {
                        startActivity(sendIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
            // ACTION_SENDTO with a mailto address limits the chooser to mail apps. If
            // startActivity throws ActivityNotFoundException, the user gets a toast instead.
            email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:" + "info@examplelibrary.example"));
                try {
                    startActivity(Intent.createChooser(sendIntent,
                            getResources().getString(R.string.about_box_send_mail_title)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this,
                            getResources().getString(R.string.about_box_no_email_clients_message),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        aboutDialog.show();

    }

    @Override
    /* Click Listener */
    public void onClick(View v) {
        // Maps the clicked card's id to a target screen. The about card shows the dialog and
        // leaves intent null, so nothing is started, and any other id also starts nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.card_books:
                intent = new Intent(this, bookActivity.class);
                break;
            case R.id.card_tafreghat:
                intent = new Intent(this, TafreghsActivity.class);
                break;
            case R.id.card_brochures:
                intent = new Intent(this, BrochuresActivity.class);
                break;
            case R.id.card_articles:
                intent = new Intent(this, ArticlesActivity.class);
                break;
            case R.id.card_about:
                showAboutDialog();
                break;
            case R.id.card_setting:
                // As the last case, the missing break only reaches the end of the switch.
                intent = new Intent(this, SettingsActivity.class);
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        /* Font */
        typeface = Typeface.createFromAsset(this.getAssets(), fontPath);

        /* Change Fonts */
        FontHelper fHelper = new FontHelper(this);
        // FontHelper applies the font across the activity; the Typeface object loaded above is set
        // on the toolbar titles separately below.
        fHelper.applyFont(this, "fonts/JFFlatregular.ttf", true);

        /* Title Bar */
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        toolbarLayout.setCollapsedTitleTypeface(typeface);
        toolbarLayout.setExpandedTitleTypeface(typeface);

        /* Layout Widget */
        booksCard = (CardView) findViewById(R.id.card_books);
        tafreghatCard = (CardView) findViewById(R.id.card_tafreghat);
        brochuresCard = (CardView) findViewById(R.id.card_brochures);
        articlesCard = (CardView) findViewById(R.id.card_articles);
        aboutCard = (CardView) findViewById(R.id.card_about);
        settingsCard = (CardView) findViewById(R.id.card_setting);

        /* Event Listeners */
        booksCard.setOnClickListener(this);
        // All six cards share this activity as their listener, and onClick tells them apart by
        // view id.
        tafreghatCard.setOnClickListener(this);
        brochuresCard.setOnClickListener(this);
        articlesCard.setOnClickListener(this);
        aboutCard.setOnClickListener(this);
        settingsCard.setOnClickListener(this);

        /* About Dialog */
        aboutDialog = new Dialog(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the relaunch, so the new instance does not restart again.
        // Starting the same intent and finishing this instance replaces the screen with a fresh
        // one.
        if (restartRequired) {
            restartRequired = false;
            this.startActivity(this.getIntent());
            this.finish();
        }

    }
}
