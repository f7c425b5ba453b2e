/*
 * Holds fixed server addresses and small helpers for plain HTTP reads. getServerText fetches a URL
 * body as UTF-8 text, and getServerRedirectUrl reports the address a successful GET ended on.
 * parseTag cuts text out from between an XML-style open tag and close tag. The helpers share no
 * state, and the two network methods each open and disconnect their own connection.
 * getUrlByServerType returns null for every input.
 */
package com.telredex.app.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class ServerList {
    /**
     * The admin pages share one host and path, and the notice pages differ only in their kind
     * query parameter.
     */
    public static final String URL_BUG_REPORT = "http://themeserver.example:303/itheme_admin/report.view";
    public static final String URL_FAQ = "http://themeserver.example:303/itheme_admin/notice.view?kind=faq";
    public static final String URL_HELP_BG = "http://themeserver.example:303/itheme_admin/notice.view?kind=manual_bg";
    public static final String URL_HELP_PACK = "http://themeserver.example:303/itheme_admin/notice.view?kind=manual_pack";
    public static final String URL_INTRODUCE_COMPANY = "http://m.naver.com";
    public static final String URL_HELP_ICON = "http://themeserver.example:303/itheme_admin/notice.view?kind=manual_icon";
    public static final String URL_NOTICE = "http://themeserver.example:303/itheme_admin/notice.view?kind=notice";
    public static final String URL_REGIST_PRIVACY_POLICY = "http://themeserver.example:303/itheme_admin/conditions_info.view";
    public static final String URL_REGIST_TERMS = "http://themeserver.example:303/itheme_admin/personnal_info.view";
    public static final String URL_STANDARD_REGISTRATION = "http://themeserver.example:303/itheme_admin/notice.view?kind=standard";

    public static String getUrlByServerType(String serverType) {
        return null;
    }

    /**
     * Returns null on a malformed URL or any connect or read failure; the exception is printed,
     * not rethrown.
     */
    public static String getServerText(String strUrl) {
        String ret = null;
        URL url;
        HttpURLConnection httpUrlConn = null;
        try {
            try {
                url = new URL(strUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
                return ret;
            }

            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setDoInput(true);

            InputStream inputStream = httpUrlConn.getInputStream();
            ret = IOUtils.toString(inputStream, "utf-8");
            inputStream.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // When the URL fails to parse, httpUrlConn is still null here, and the resulting
                // exception is swallowed by the empty catch.
                httpUrlConn.disconnect();
            } catch (Exception ignore) {

            }
        }

        return ret;
    }


    /**
     * HttpURLConnection follows same-protocol redirects by default, so getURL() gives the final
     * address. It is returned only for a 200 response, and other codes yield null. A malformed
     * address throws from the URL constructor, which is outside the try block.
     */
    public static String getServerRedirectUrl(String _profile)
            throws IOException {
        URL url = new URL(_profile);
        URLConnection conn = url.openConnection();
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return httpConn.getURL().toString();
            }
        } catch (Exception e) {
        } finally {
            if (conn instanceof HttpURLConnection)
                ((HttpURLConnection) conn).disconnect();
        }
        return null;
    }

    /**
     * Uses the first occurrence of each tag and drops two characters after the open tag and two
     * before the close tag. For "xx<a>  hello  </a>" and tag "a", start is 2 and end is 14, so
     * substring(7, 12) gives "hello". The method returns null if either tag is absent, and it
     * throws when fewer than four characters lie between the tags.
     */
    public static String parseTag(String strSrc, String tag) {
        String res = null;
        String strStart = "<" + tag + ">";
        String strEnd = "</" + tag + ">";
        int start = strSrc.indexOf(strStart);
        int end = strSrc.indexOf(strEnd);
        if(start != -1 && end != -1)
            res = strSrc.substring(start+2+strStart.length(), end-2);
        return res;
    }

    /**
     * These two are not final, so code can reassign them at run time.
     */
    public static String SERVER_UPLOAD = "http://themeserver.example:303/icontheme/manager";
    public static String SERVER_MAIN = "http://themeserver.example:303/icontheme/server";
}
