/*
 * Fills the local Realm catalogue from a remote API while the splash screen shows, then moves on
 * to HomeActivity. onCreate sends the sections request first. Only after sections are saved, or
 * were cached on an earlier run, does loadAllData send the four content lists, because each
 * content item links its sections by tid. Every response callback lowers the shared
 * pendingRequests counter, may set loadFailed, and then calls navigateNext, which acts only when
 * the counter reaches zero. Volley delivers callbacks on the main thread, so the counter and the
 * flag change one callback at a time.
 */
package net.veltedor.bynoonaHSlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.realm.RealmList;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.veltedor.bynoonaHSlibrary.data.Article;
import net.veltedor.bynoonaHSlibrary.data.ArticleManager;
import net.veltedor.bynoonaHSlibrary.data.Attachment;
import net.veltedor.bynoonaHSlibrary.data.AttachmentManager;
import net.veltedor.bynoonaHSlibrary.data.Book;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.BookAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.BookManager;
import net.veltedor.bynoonaHSlibrary.data.BookRepository;
import net.veltedor.bynoonaHSlibrary.data.Brochure;
import net.veltedor.bynoonaHSlibrary.data.BrochureRepository;
import net.veltedor.bynoonaHSlibrary.data.Issue;
import net.veltedor.bynoonaHSlibrary.data.Section;
import net.veltedor.bynoonaHSlibrary.data.SectionRepository;
import net.veltedor.bynoonaHSlibrary.data.Tafregh;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliary;
import net.veltedor.bynoonaHSlibrary.data.TafreghAuxiliaryRepository;
import net.veltedor.bynoonaHSlibrary.data.TafreghRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class splashActivity extends HSAppCompatActivity {
    /**
     * Created in onCreate before any request is added; onDestroy cancels every request still in
     * it.
     */
    private RequestQueue requestQueue;
    /**
     * Set by any failed request and cleared only in onCreate and in the cached-sections fallback,
     * so one failed list sends navigateNext down the failure path even if the others succeed.
     */
    private boolean loadFailed;
    /**
     * Number of responses still awaited; navigateNext does nothing until this reaches 0. It is
     * forced to 0 when the sections step gives up, so the splash ends at once.
     */
    private int pendingRequests;
    /**
     * Initial timeout of each attempt in milliseconds, passed to every request's
     * DefaultRetryPolicy.
     */
    private final int timeoutMs = 12000;

    /**
     * Base address of the catalogue API, the "catalogue_base_url" setting; the five lists are read
     * from it.
     */
    private String catalogueBaseUrl() {
        // The base must end with a slash, because each loader appends its path segment directly,
        // e.g. base + "ebooks-detailed-list". The default applies until the setting holds a value.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("catalogue_base_url", "https://library.example/ar/remote-api/");
    }

    /**
     * Downloads the e-book list and replaces every stored Issue with it. Each entry's "ebook"
     * object is read field by field. Its sections must already be stored, and its Attachment is
     * looked up by id rather than recreated.
     */
    private void loadEbooks() {
        final BookRepository bookRepository = new BookRepository();
        final SectionRepository sectionRepository = new SectionRepository();
        final AttachmentManager attachmentManager = new AttachmentManager();
        String url = catalogueBaseUrl() + "ebooks-detailed-list";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Skips anything before the first brace so leading bytes ahead of the JSON
                    // body do not break parsing; a body with no brace fails as JSON below.
                    String json = response.substring(Math.max(0, response.indexOf('{')));
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("ebooks");
                    // The repositories open only after the top-level JSON and its "ebooks" array
                    // have parsed, so a body without that array leaves the stored books untouched.
                    bookRepository.open();
                    sectionRepository.open();
                    attachmentManager.openRealm();
                    // Clearing before the loop makes the stored list match the response: an e-book
                    // missing from the response is gone after the refresh.
                    bookRepository.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject ebook = object.getJSONObject("ebook");
                        String id = ebook.getString("ID");
                        String newsType = ebook.getString("NType");
                        String newsTitle = ebook.getString("NTitle");
                        String scholar = ebook.getString("Scholar");
                        // parseDate returns null for malformed text, so an Issue can hold null
                        // dates.
                        Date postDate = DownloadUtils.parseDate(ebook.getString("Post_date"));
                        Date updatedDate = DownloadUtils.parseDate(ebook.getString("Updated_date"));
                        String linkToCoverImg = ebook.getString("link_to_cover_img");
                        String linkToPdf = ebook.getString("link_to_pdf");
                        // Section ids arrive as a string separated by comma and space, e.g. "3,
                        // 17" gives ids 3 and 17, and "" none; any other separator makes
                        // Integer.valueOf throw.
                        String[] sIDs = TextUtils.split(ebook.getString("Sections_IDs"), ", ");
                        RealmList<Section> sections = new RealmList<>();
                        for (int k = 0; k < sIDs.length; k++) {
                            int sID = Integer.valueOf(sIDs[k]);
                            // The lookup relies on loadSections having saved this tid first; that
                            // is why the content lists start only after the sections step.
                            Section section = sectionRepository.findByTid(sID);
                            sections.add(section);
                        }
                        // getInt throws JSONException when File_Size is missing or not numeric.
                        // That ends the loop, and the request counts as failed.
                        int fileSize = ebook.getInt("File_Size");
                        // Find-or-create keyed by the e-book id: an Attachment stored on an
                        // earlier run is reused rather than replaced. Reading it back after the
                        // insert means both branches pass the Issue the object that findAttachment
                        // returns.
                        Attachment attachment = attachmentManager.findAttachment(id);
                        if (attachment == null) {
                            attachmentManager.insertAttachment(new Attachment(id));
                            attachment = attachmentManager.findAttachment(id);
                        }
                        Issue issue = new Issue(id, newsType, newsTitle, scholar, sections, postDate, updatedDate, linkToCoverImg, linkToPdf, fileSize, attachment);
                        bookRepository.saveBook(issue);
                    }
                    bookRepository.close();
                    sectionRepository.close();
                    attachmentManager.closeRealm();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed = true;
                }
                // Reached whether parsing succeeded or failed with a JSONException, so either
                // outcome takes this request off the counter before navigateNext checks it.
                --pendingRequests;
                navigateNext();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error, an HTTP error status or a final timeout after retries all land
                // here: the request counts as done and failed.
                error.printStackTrace();
                --pendingRequests;
                loadFailed = true;
                navigateNext();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        // The first attempt times out after 12000 ms; later attempts use Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as loadEbooks for the brochures list. It replaces all stored Brochure objects, and
     * links each one to a BookAuxiliary that is found or created by the brochure id.
     */
    private void loadBrochures() {
        final BrochureRepository brochureRepository = new BrochureRepository();
        final SectionRepository sectionRepository = new SectionRepository();
        final BookAuxiliaryRepository bookAuxiliaryRepository = new BookAuxiliaryRepository();
        String url = catalogueBaseUrl() + "brochures-detailed-list";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String json = response.substring(Math.max(0, response.indexOf('{')));
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("brochures");
                    brochureRepository.open();
                    sectionRepository.open();
                    bookAuxiliaryRepository.open();
                    // Cleared only after the array parsed, as for e-books, so the stored brochures
                    // match the latest response.
                    brochureRepository.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject brochure = object.getJSONObject("brochure");
                        String id = brochure.getString("ID");
                        String newsType = brochure.getString("NType");
                        String newsTitle = brochure.getString("NTitle");
                        String scholar = brochure.getString("Scholar");
                        Date postDate = DownloadUtils.parseDate(brochure.getString("Post_date"));
                        Date updatedDate = DownloadUtils.parseDate(brochure.getString("Updated_date"));
                        String linkToCoverImg = brochure.getString("link_to_cover_img");
                        String linkToPdf = brochure.getString("link_to_pdf");
                        String[] sIDs = TextUtils.split(brochure.getString("Sections_IDs"), ", ");
                        RealmList<Section> sections = new RealmList<>();
                        for (int k = 0; k < sIDs.length; k++) {
                            int sID = Integer.valueOf(sIDs[k]);
                            Section section = sectionRepository.findByTid(sID);
                            sections.add(section);
                        }
                        int fileSize = brochure.getInt("File_Size");
                        // A BookAuxiliary from an earlier run is kept; a new one is saved and read
                        // back only when none exists for this id.
                        BookAuxiliary bookAuxiliary = bookAuxiliaryRepository.findById(id);
                        if (bookAuxiliary == null) {
                            bookAuxiliaryRepository.saveBookAuxiliary(new BookAuxiliary(id));
                            bookAuxiliary = bookAuxiliaryRepository.findById(id);
                        }
                        // The local is named issue but holds a Brochure; its section list and
                        // dates follow the same rules as in the e-book loop.
                        Brochure issue = new Brochure(id, newsType, newsTitle, scholar, sections, postDate, updatedDate, linkToCoverImg, linkToPdf, fileSize, bookAuxiliary);
                        brochureRepository.saveBrochure(issue);
                    }
                    brochureRepository.close();
                    sectionRepository.close();
                    bookAuxiliaryRepository.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed = true;
                }
                --pendingRequests;
                navigateNext();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                --pendingRequests;
                loadFailed = true;
                navigateNext();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow for the tafreghat list: the array key is "tafreghat", each element's key is
     * "tafregh", and each Tafregh links to a TafreghAuxiliary found or created by its id.
     */
    private void loadTafreghat() {
        final TafreghRepository tafreghRepository = new TafreghRepository();
        final SectionRepository sectionRepository = new SectionRepository();
        final TafreghAuxiliaryRepository tafreghAuxiliaryRepository = new TafreghAuxiliaryRepository();
        String url = catalogueBaseUrl() + "tafreghat-detailed-list";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String json = response.substring(Math.max(0, response.indexOf('{')));
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("tafreghat");
                    sectionRepository.open();
                    tafreghRepository.open();
                    tafreghAuxiliaryRepository.open();
                    // Stored Tafregh objects are cleared only once the response has parsed, so a
                    // failed request keeps the previous set.
                    tafreghRepository.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject tafregh = object.getJSONObject("tafregh");
                        String id = tafregh.getString("ID");
                        String newsType = tafregh.getString("NType");
                        String newsTitle = tafregh.getString("NTitle");
                        String scholar = tafregh.getString("Scholar");
                        Date postDate = DownloadUtils.parseDate(tafregh.getString("Post_date"));
                        Date updatedDate = DownloadUtils.parseDate(tafregh.getString("Updated_date"));
                        String linkToCoverImg = tafregh.getString("link_to_cover_img");
                        String linkToPdf = tafregh.getString("link_to_pdf");
                        String[] sIDs = TextUtils.split(tafregh.getString("Sections_IDs"), ", ");
                        RealmList<Section> sections = new RealmList<>();
                        for (int k = 0; k < sIDs.length; k++) {
                            int sID = Integer.valueOf(sIDs[k]);
                            Section section = sectionRepository.findByTid(sID);
                            sections.add(section);
                        }
                        int fileSize = tafregh.getInt("File_Size");
                        // The variable is named bookAuxiliary but holds a TafreghAuxiliary from
                        // this loader's own repository.
                        TafreghAuxiliary bookAuxiliary = tafreghAuxiliaryRepository.findById(id);
                        if (bookAuxiliary == null) {
                            tafreghAuxiliaryRepository.saveTafreghAuxiliary(new TafreghAuxiliary(id));
                            bookAuxiliary = tafreghAuxiliaryRepository.findById(id);
                        }
                        Tafregh issue = new Tafregh(id, newsType, newsTitle, scholar, sections, postDate, updatedDate, linkToCoverImg, linkToPdf, fileSize, bookAuxiliary);
                        tafreghRepository.saveTafregh(issue);
                    }
                    sectionRepository.close();
                    tafreghRepository.close();
                    tafreghAuxiliaryRepository.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed = true;
                }
                --pendingRequests;
                navigateNext();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                --pendingRequests;
                loadFailed = true;
                navigateNext();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Articles differ from the other lists: no cover image link and no File_Size are read. Each
     * Article links to a Book that BookManager finds or creates by the article id.
     */
    private void loadArticles() {
        final ArticleManager articleManager = new ArticleManager();
        final SectionRepository sectionRepository = new SectionRepository();
        final BookManager bookManager = new BookManager();
        String url = catalogueBaseUrl() + "articles-detailed-list";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String json = response.substring(Math.max(0, response.indexOf('{')));
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("articles");
                    articleManager.openRealm();
                    sectionRepository.open();
                    bookManager.openRealm();
                    // Every stored Article is cleared before the loop, so the stored set mirrors
                    // this response.
                    articleManager.deleteAll();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject ebook = object.getJSONObject("article");
                        String id = ebook.getString("ID");
                        String newsType = ebook.getString("NType");
                        String newsTitle = ebook.getString("NTitle");
                        String scholar = ebook.getString("Scholar");
                        Date postDate = DownloadUtils.parseDate(ebook.getString("Post_date"));
                        Date updatedDate = DownloadUtils.parseDate(ebook.getString("Updated_date"));
                        String linkToPdf = ebook.getString("link_to_pdf");
                        String[] sIDs = TextUtils.split(ebook.getString("Sections_IDs"), ", ");
                        RealmList<Section> sections = new RealmList<>();
                        for (int k = 0; k < sIDs.length; k++) {
                            int sID = Integer.valueOf(sIDs[k]);
                            Section section = sectionRepository.findByTid(sID);
                            sections.add(section);
                        }
                        // An existing Book for this id is reused; otherwise one is inserted and
                        // read back, so the Article always gets the object findBook returns.
                        Book book = bookManager.findBook(id);
                        if (book == null) {
                            bookManager.insertBook(new Book(id));
                            book = bookManager.findBook(id);
                        }
                        Article article = new Article(id, newsType, newsTitle, scholar, sections, postDate, updatedDate, linkToPdf, book);
                        articleManager.insertArticle(article);
                    }
                    articleManager.closeRealm();
                    sectionRepository.close();
                    bookManager.closeRealm();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed = true;
                }
                --pendingRequests;
                navigateNext();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                --pendingRequests;
                loadFailed = true;
                navigateNext();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * First request of the splash. It saves each section without clearing the stored ones, and on
     * success starts the four content lists. The content loaders look sections up by tid, so they
     * must run after this step.
     */
    private void loadSections() {
        final SectionRepository sectionRepository = new SectionRepository();
        String url = catalogueBaseUrl() + "sections-detailed-list";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String json = response.substring(Math.max(0, response.indexOf('{')));
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("sections");
                    sectionRepository.open();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        JSONObject item = object.getJSONObject("section");
                        int tid = item.getInt("tid");
                        String name = item.getString("name");
                        String order = item.getString("order");
                        // depth is optional and defaults to 0; tid, name and order are required,
                        // and a missing one throws JSONException.
                        int depth = 0;
                        if (item.has("depth")) {
                            depth = item.getInt("depth");
                        }
                        Section section = new Section(tid, name, order, depth);
                        sectionRepository.saveSection(section);
                    }
                    sectionRepository.close();
                    // The counter drops from 5 to 4 here. loadAllData then queues four requests,
                    // and each of those takes one more off.
                    --pendingRequests;
                    loadAllData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An answer that can't be read ends the splash as a failed load
                    pendingRequests = 0;
                    loadFailed = true;
                    navigateNext();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Failure with no cached sections stops here: the content lists never start, and
                // the splash ends with the failure toasts.
                --pendingRequests;
                loadFailed = true;
                // Sections cached from an earlier run are enough to continue
                sectionRepository.open();
                // Sections saved on an earlier run are checked through the same repository, opened
                // for this check only.
                if (sectionRepository.count() > 0) {
                    loadAllData();
                    // loadAllData only queues the requests. Their responses arrive later on the
                    // main thread, so clearing the flag after the call still happens before any
                    // content callback can set it again.
                    loadFailed = false;
                } else {
                    pendingRequests = 0;
                    navigateNext();
                }
                sectionRepository.close();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Queues the four content requests together. Volley may answer them in any order, and each
     * answer is counted down separately.
     */
    private void loadAllData() {
        loadEbooks();
        loadArticles();
        loadBrochures();
        loadTafreghat();
    }

    /**
     * Called after every response; with the counter at 0 it picks the next screen. Success opens
     * HomeActivity. On failure a first toast is shown, and HomeActivity still opens if any books
     * are stored from this run or an earlier one; otherwise a second toast is shown and the splash
     * closes with no next screen. Example: sections succeed (5 to 4), e-books time out (3,
     * loadFailed set), the other three succeed (0), which gives the failure toast and then
     * HomeActivity if books exist.
     */
    private void navigateNext() {
        // Opened only in the failure branch, to count the stored books.
        BookRepository bookRepository = new BookRepository();
        if (pendingRequests == 0) {
            if (!loadFailed) {
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            } else {
                String loadDataMsgLongmsg = getResources().getString(R.string.splash_load_data_plm_msg);
                Toast.makeText(getApplicationContext(), loadDataMsgLongmsg, Toast.LENGTH_LONG).show();
                bookRepository.open();
                if (bookRepository.count() > 0) {
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    finish();
                } else {
                    String dataAndNetMsgLongmsg = getResources().getString(R.string.splash_load_data_and_net_plm_msg);
                    Toast.makeText(getApplicationContext(), dataAndNetMsgLongmsg, Toast.LENGTH_LONG).show();
                }
                bookRepository.close();
            }
            // Runs in every branch once the counter is 0, so back navigation never returns to the
            // splash.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued or running request. Volley does not deliver responses for cancelled
        // requests, so no callback reaches this destroyed activity or its counter.
        requestQueue.cancelAll(request -> true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false writes the defaults from the preferences XML only the first time, so later user
        // changes are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The sections request plus the four content lists
        pendingRequests = 5;
        loadFailed = false;
        // The queue must exist before loadSections adds its request to it.
        requestQueue = Volley.newRequestQueue(this);
        loadSections();
    }
}
