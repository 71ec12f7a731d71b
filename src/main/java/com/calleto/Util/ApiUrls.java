/*
 * Holds the backend's endpoint URLs as static strings built from one base address, plus mutable
 * static fields that screens share as process-wide state. The base address is read once, when the
 * class is first initialised, and every derived URL is a plain concatenation onto it, so all of
 * them follow the system property that backend checks. The fields are public and not final.
 * Reassigning one changes only that field, never the strings already built from it.
 */
package com.calleto.Util;

import java.util.ArrayList;
import java.util.List;

import app.book.model.BookItem;
import app.books.model.BookItem2;
import app.data.model.Item;
import app.data.source.Client;
import app.ebook.database.BookStore;
import core.data.config.ReaderConfig;
import app.ebook.model.Book;

public class ApiUrls {

    /**
     * Points a URL of the backend at the server that the system property "calleto.backend" names
     * (for example http://127.0.0.1:8080/); without it the URL keeps its own host.
     */
    public static String backend(String url) {
        // The property is read on every call, but the fields below call backend only during class
        // initialisation, so a value set after this class has loaded does not move them.
        String server = System.getProperty("calleto.backend");
        return server == null ? url : url.replaceFirst("^https?://[^/]+/", server);
    }

    /**
     * Static initialisers run in textual order, so this field must stay above every field and
     * block that appends to it; placed below them, they would see null and build strings such as
     * nullimages/.
     */
    public static String BASE_URL = backend("https://backend2.devotionals.example/");

    public static String IMAGE_URL = BASE_URL + "images/";
    public static String LOGIN_URL = BASE_URL + "user_login_api.php?";

    public static String REGISTER_URL = BASE_URL + "user_register_api.php?";

    /**
     * Fields ending in '=' are prefixes: the caller appends the parameter value, for example an
     * address after email=, with no separator added here.
     */
    public static String FORGOT_PASSWORD_URL = BASE_URL + "user_forgot_pass_api.php?email=";

    public static String PROFILE_UPDATE_URL = BASE_URL + "user_profile_update_api.php?user_id=";


    public static String TESTIMONIES_URL = BASE_URL + "api_testimonies.php?email=";
    public static String SUPPORT_URL = BASE_URL + "api_support.php?email=";
    public static String PRAYER_REQUEST_URL = BASE_URL + "api_prayer_request.php?email=";



    public static String CATEGORY_LIST_URL = BASE_URL + "api.php?cat_list";
    public static String HOME_URL = BASE_URL + "api.php?home";
    public static String LATEST_URL = BASE_URL + "api.php?latest";
    public static String CATEGORY_BOOKS_URL = BASE_URL + "api.php?cat_id=";
    public static String AUTHOR_BOOKS_URL = BASE_URL+"api.php?author_id=";
    public static String BOOK_URL = BASE_URL+"get_book.php?book_id=";
    public static String DEFAULT_BOOK_URL = BASE_URL+"get_book.php?book_id=28";
    /**
     * Sends a bare devotional flag and then date=, so only the date value is appended.
     */
    public static String DEVOTIONAL_URL = BASE_URL+"devotions.php?devotional&date=";
    public static String COMMENT_URL = BASE_URL+"api_comment.php?book_id=";
    public static String SEARCH_TEXT_URL = BASE_URL+"api.php?search_text=";
    public static String SEARCH_AUTHOR_URL = BASE_URL+"api.php?search_author_id=";
    public static String SEARCH_CATEGORY_URL = BASE_URL+"api.php?search_cat_id=";
    public static String BOOK_REPORT_URL = BASE_URL+"api.php?book_report&user_id=";
    public static String NOTES_URL = BASE_URL+"notes.php?email=";

    public static String LOCATION_URL = BASE_URL+"api_location.php";
    public static String BOOK_FRONT_URL = BASE_URL + "book_front.php";

    public static String VIDEO_URL = BASE_URL + "api-video/";
    public static String VIDEO_DAILIES_URL = BASE_URL + "api-video/dailies.php";
    public static String VIDEO_DETAIL_URL = BASE_URL + "api-video/video.php?id=";
    public static String VOLUNTEER_URL = BASE_URL+"api_volunteer.php?email=";
    public static String NOTES_FETCH_URL = BASE_URL+"notes_fetch.php?email=";
    public static String ADS_URL = BASE_URL + "api_ads.php?status=";
    public static String BLOG_URL = BASE_URL+"api-news/blog.php?id=";

    // Endpoint URLs that are built but not kept in fields
    static {
        String APP_DETAILS_URL = BASE_URL + "api.php?app_details";
        String PROFILE_URL = BASE_URL + "user_profile_api.php?id=";
        String PROFILE_URL_V2 = BASE_URL + "user_profile_api_v2.php?id=";
        String AUTHOR_LIST_URL = BASE_URL + "api.php?author_list";
        String PCL_URL = BASE_URL+"api.php?pcl=pcl";
        String PRAYER_POINT_URL = BASE_URL+"prayerpoint.php?date=";
        String RATING_URL = BASE_URL+"api_rating.php?book_id=";
        String COMMENT_DEVOTIONS_URL = BASE_URL+"api_comment_devotions.php?email=";
        String SUBSCRIPTION_URL = BASE_URL+"api_subscriptions.php?email=";
        String BOOK_PURCHASE_URL = BASE_URL + "api_book_purchase.php?email=";
        String BOOK_PURCHASE_CHECK_URL = BASE_URL + "api_book_purchase_check.php?email=";
        String USER_PROFILE_STATUS = BASE_URL + "user_profile_status.php?email=";
        String FCM_URL = BASE_URL+"fcm.php?id=";
        String UPDATE_URL = BASE_URL+"version.json";
        String AUDIO_URL = BASE_URL + "api-audio/";
        String NEWS_URL = BASE_URL+"api-news/?email=";
        String PLEDGE_URL = BASE_URL+"api_pledge.php?email=";
        String PARTNERSHIP_URL = BASE_URL+"api_partnership.php?email=";
        String REDEEM_VOUCHER_URL = BASE_URL+"api_voucher.php?code=";
        String VOUCHER_BOOKS_URL = BASE_URL+"api_voucher_books.php?code=";
    }





    /**
     * These shared fields are plain statics with no locking. item, client, bookStore and
     * folioConfig are null until other code assigns them, and the lists start empty.
     */
    public static Item item;

    public static Client client;

    public static List<BookItem2> listedBooks = new ArrayList<>();

    public static List<BookItem> sharedBooks = new ArrayList<>();

    public static List<Book> downloadedBooks = new ArrayList<>();

    /**
     * The book of the detail screen, with its related books and comments, as last loaded.
     */
    public static List<BookItem> bookList = new ArrayList<>();

    public static BookStore bookStore;

    /**
     * The reader configuration, once one has been loaded; none is loaded by this build.
     */
    public static ReaderConfig folioConfig;

    /**
     * Not passed through backend, so the calleto.backend property leaves this address unchanged.
     */
    public static String EXTERNAL_API_URL = "https://api.external-service.example/";

}
