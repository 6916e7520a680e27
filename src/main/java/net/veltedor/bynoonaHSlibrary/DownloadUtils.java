/*
 * Helpers for screens that list downloadable catalogue items. They format file sizes and parse
 * dates for display, show the delete and open dialogs, and pass an item to DownloadService.
 * showDeleteDialog leads into startDownloadService: confirming the dialog builds an Intent whose
 * extras depend on which of four Realm types the item is. showOpenDialog reads and writes one
 * boolean preference so the user can turn its dialog off, then opens the document through
 * HsDocumentActivity with the viewer configuration held by LibraryApp.
 */
package net.veltedor.bynoonaHSlibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import io.realm.RealmObject;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.Issue;
import net.veltedor.bynoonaHSlibrary.data.Tafregh;

public class DownloadUtils {

	public static String getDownloadDirectory(Context c) {
		// Returns the shared public Downloads folder on external storage as an absolute path;
		// startDownloadService sends this path as the dirPath extra.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

	}

	public static String formatFileSize(Context c,long size) {
		// Zero and negative sizes return a bare "0" with no unit, which also keeps Math.log10 away
		// from values it cannot take.
		if (size <= 0)
			return "0";
		// The array needs an entry for every group size reached, e.g. a size of 1024 to the power
		// 3 reads index 3; a shorter array throws ArrayIndexOutOfBoundsException.
		String[] units = c.getResources().getStringArray(R.array.storage_units);
		// Finds the largest power of 1024 that is not above size. For 1536,
		// log10(1536)/log10(1024) is about 1.06, which truncates to 1, so the text is "1.5" plus
		// units[1]. For 1000 the quotient is just under 1, giving "1,000" plus units[0].
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

		// "#,##0.#" groups thousands and keeps at most one decimal, so 1.5 prints as "1.5" and 2.0
		// as "2"; separators follow the default locale.
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static Date parseDate(String strDate) {
		// A new formatter on each call, because SimpleDateFormat instances are not thread-safe. It
		// uses the device's default locale and time zone, and expects day/month/year, a spaced
		// hyphen, then hours and minutes.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - hh:mm");
		Date date = null;
		try {

			date = formatter.parse(strDate);
		} catch (ParseException e) {
			// Text that does not match the pattern is logged and null is returned, so the splash
			// loaders store a null date instead of failing the whole item.
			e.printStackTrace();
		}
		return date;

	}
	
	
	/**
	 * Asks before removing an item's download. setCancelable(false) stops back presses and outside
	 * taps from closing the dialog, so the user must press a button. OK passes the item to
	 * startDownloadService, which always sends the same removal action.
	 */
	public static void showDeleteDialog(final Context c,final RealmObject item){
		
		
		final Dialog deleteDialog=new Dialog(c);
		deleteDialog.setContentView(R.layout.delete_dialog);
		// A transparent window background lets the delete_dialog layout draw its own shape without
		// the default dialog frame.
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		deleteDialog.setCancelable(false);
		Button btnOK = (Button) deleteDialog.findViewById(R.id.delete_box_btn_ok);
		Button btnCancel = (Button) deleteDialog.findViewById(R.id.delete_box_btn_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadUtils.startDownloadService(c, item);
				deleteDialog.dismiss();
			}
		});

		deleteDialog.show();
		
	}
	
	
	
	/**
	 * Opens url in the app's document viewer. An info dialog is shown first unless the user once
	 * ticked its checkbox. The preference defaults to false, which means the dialog is shown.
	 * Pressing either button with the box ticked stores true, so later calls go straight to the
	 * else branch. Cancel closes the dialog without opening anything.
	 */
	public static void showOpenDialog(final Context c, final String url) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		boolean display = prefs.getBoolean("pref_key_show_open_info_dialog", false);
		if (!display) {
			final Dialog dialog = new Dialog(c);
			dialog.setContentView(R.layout.open_dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(false);
			Button btnOK = (Button) dialog.findViewById(R.id.open_box_btn_ok);
			Button btnCancel = (Button) dialog.findViewById(R.id.open_box_btn_cancel);
			final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.open_box_checkbox);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkBox.isChecked()) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("pref_key_show_open_info_dialog", true);
						editor.apply();
					}
					dialog.dismiss();
				}
			});

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkBox.isChecked()) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("pref_key_show_open_info_dialog", true);
						editor.apply();
					}
					Uri uri=Uri.parse(url);
					// The cast needs the application class to be LibraryApp, whose
					// offlineViewerConfig is passed to the viewer unchanged.
					LibraryApp application= (LibraryApp) c.getApplicationContext();
					HsDocumentActivity.openDocument(c, uri, application.offlineViewerConfig);
					dialog.dismiss();
				}
			});

			dialog.show();
		} else {
			Uri uri=Uri.parse(url);
			LibraryApp application= (LibraryApp) c.getApplicationContext();
			HsDocumentActivity.openDocument(c, uri, application.offlineViewerConfig);
		}
	}
	
	/**
	 * Builds one Intent for DownloadService from an Issue, Article, Brochure or Tafregh. Each
	 * branch sends the same eight extra keys and the same action string, but fills them from that
	 * type's own getters: Article sends a fixed progressMax of 100, while Brochure and Tafregh
	 * send their sort order. An item of any other type starts the service with no extras and no
	 * action.
	 */
	public static void startDownloadService(Context context,RealmObject item){

		String downloadDirectory=getDownloadDirectory(context);

		Intent service=new Intent(context,DownloadService.class);
		if(item instanceof Issue){
			Issue issue=(Issue)item;
			service.putExtra("ID", issue.getIssueId());
			service.putExtra("NType", issue.getIssueTitle());
			service.putExtra("progressMax", issue.getIssuePageCount());
			service.putExtra("URL", issue.getIssueSummary());
			// fileName and downloadID come from the item's linked attachment record, so that link
			// must be non-null here or a NullPointerException stops the call.
			String fileName=issue.getIssueAttachment().getFilePathOrEmpty();
			service.putExtra("fileName", fileName);
			service.putExtra("dirPath", downloadDirectory);
			service.putExtra("title", issue.getIssueAuthor());
			service.putExtra("downloadID",issue.getIssueAttachment().getProgressCount());
			service.setAction("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground");
		}else if(item instanceof Article){
			Article article=(Article)item;
			service.putExtra("ID", article.getArticleId());
			service.putExtra("NType", article.getArticleTitle());
			service.putExtra("progressMax", 100);
			service.putExtra("URL", article.getBodyText());
			String fileName=article.getBookRef().getFilePathOrEmpty();
			service.putExtra("fileName", fileName);
			service.putExtra("dirPath", downloadDirectory);
			service.putExtra("title", article.getAuthorName());
			service.putExtra("downloadID",article.getBookRef().getProgressCount());
			service.setAction("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground");
		}else if(item instanceof Brochure){
			Brochure brochure=(Brochure)item;
			service.putExtra("ID", brochure.getId());
			service.putExtra("NType", brochure.getTitle());
			service.putExtra("progressMax", brochure.getSortOrder());
			service.putExtra("URL", brochure.getFileUrl());
			String fileName=brochure.getBrochureAuxiliary().getPathOrEmpty();
			service.putExtra("fileName", fileName);
			service.putExtra("dirPath", downloadDirectory);
			service.putExtra("title", brochure.getSubtitle());
			service.putExtra("downloadID",brochure.getBrochureAuxiliary().getPosition());
			service.setAction("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground");
		}else if(item instanceof Tafregh){
			Tafregh tafregh=(Tafregh)item;
			service.putExtra("ID", tafregh.getId());
			service.putExtra("NType", tafregh.getTitle());
			service.putExtra("progressMax", tafregh.getSortOrder());
			service.putExtra("URL", tafregh.getFileUrl());
			String fileName=tafregh.getTafreghAuxiliary().getPathOrEmpty();
			service.putExtra("fileName", fileName);
			service.putExtra("dirPath", downloadDirectory);
			service.putExtra("title", tafregh.getSubtitle());
			service.putExtra("downloadID",tafregh.getTafreghAuxiliary().getPosition());
			service.setAction("net.veltedor.bynoonaHSlibrary.action.download.remove.startforground");
		}
		
		context.startService(service);
		
	}

}
