/*
 * Reads a version-check XML response, whose bytes are handed to the AppXmlParser base, into a
 * VersionInfo tree of Result, Info, Versions and DownloadUrl objects. Each load method loops on
 * waitTags for its own set of child names at one depth and fills the matching field. For nested
 * elements it calls a child loader with depth+1. Child loaders are called only from inside their
 * parent's loop, right after the parent's tag has been matched, so control follows the nesting of
 * the document from loadVersionInfo downward.
 */
package jp.prilevo.cloudnine9.parser;

import jp.prilevo.cloudnine9.datacontainer.versioninfo.DownloadUrl;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.Info;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.Result;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.VersionInfo;
import jp.prilevo.cloudnine9.datacontainer.versioninfo.Versions;

/**
 * バージョン情報XMLのパーサ
 */
public class VersionInfoParser extends AppXmlParser {

    private static final String TAG_NAME_APP = "app";
    private static final String TAG_NAME_APPSTORE_URL = "appstore_url";
    private static final String TAG_NAME_CODE = "code";
    private static final String TAG_NAME_DATA = "data";
    private static final String TAG_NAME_DOWNLOAD_URL = "download_url";
    private static final String TAG_NAME_INFO = "info";
    private static final String TAG_NAME_MSG = "msg";
    private static final String TAG_NAME_RESULT = "result";
    private static final String TAG_NAME_SENDER_ID = "sender_id";
    private static final String TAG_NAME_UIID = "uiid";
    private static final String TAG_NAME_VERSIONS = "versions";
    /**
     * Each case constant equals the 1-based position of its name in the matching TAG_SET array.
     * For example, TAG_INFO_UIID is 4 and "uiid" is the fourth entry of TAG_SET_INFO, so
     * reordering an array means renumbering its constants. Values repeat across groups because
     * each switch compares against only one set.
     */
    private static final int TAG_RESULT = 1;
    private static final int TAG_RESULT_CODE = 1;
    private static final int TAG_RESULT_MSG = 2;
    private static final int TAG_INFO = 2;
    private static final int TAG_INFO_VERSIONS = 1;
    private static final int TAG_INFO_DOWNLOAD_URL = 2;
    private static final int TAG_INFO_APPSTORE_URL = 3;
    private static final int TAG_INFO_UIID = 4;
    private static final int TAG_INFO_SENDER_ID = 5;
    private static final int TAG_VERSIONS_APP = 1;
    private static final int TAG_VERSIONS_DATA = 2;
    /**
     * Depth at which the root's direct children, result and info, are looked for. Their children
     * are then looked for at 3, and the children of versions at 4.
     */
    private static final int CONTENTS_START_DEPTH = 2;
    private static final String ATTR_NAME_HASH = "hash";


    /** タグ名  */
    private static final String[] TAG_SET_VERSIONINFO = {
        TAG_NAME_RESULT,
        TAG_NAME_INFO
            };

    /** タグ名  */
    private static final String[] TAG_SET_RESULT = {
        TAG_NAME_CODE,
        TAG_NAME_MSG
            };

    /** タグ名  */
    private static final String[] TAG_SET_INFO = {
        TAG_NAME_VERSIONS,
        TAG_NAME_DOWNLOAD_URL,
        TAG_NAME_APPSTORE_URL,
        TAG_NAME_UIID,
        TAG_NAME_SENDER_ID
            };

    /** タグ名  */
    private static final String[] TAG_SET_VERSIONS = {
        TAG_NAME_APP,
        TAG_NAME_DATA
            };


    /**
     * The raw XML bytes go straight to the base parser; nothing is read until loadVersionInfo is
     * called.
     */
    public VersionInfoParser(byte[] byteData) {
        super(byteData);
    }


    public VersionInfo loadVersionInfo(){
        // 戻り値
        VersionInfo versionInfo = new VersionInfo();

        // 階層の深さで管理するので、ここから数えること
        int depth = CONTENTS_START_DEPTH;
        // The loop stops once waitTags returns zero or less. A positive value with no case is
        // ignored and the next tag is awaited. A section missing from the document leaves its
        // field on versionInfo unset, and a repeated section replaces the object read earlier.
        int tagNum = waitTags(depth, TAG_SET_VERSIONINFO);
        while(tagNum > 0){
            switch(tagNum){
            case TAG_RESULT:
                versionInfo.result = loadResult(depth+1);
                break;
            case TAG_INFO:
                versionInfo.info = loadInfo(depth+1);
                break;
            }
            tagNum = waitTags(depth, TAG_SET_VERSIONINFO);
        }

        return versionInfo;
    }


    /**
     * Collects the code and msg texts as plain strings; code is not converted to a number here.
     */
    private Result loadResult(int depth){
        // 戻り値
        Result result = new Result();

        int tagNum = waitTags(depth, TAG_SET_RESULT);
        while(tagNum > 0){
            switch(tagNum){
            case TAG_RESULT_CODE:
                result.code = getText();
                break;
            case TAG_RESULT_MSG:
                result.msg = getText();
                break;
            }
            tagNum = waitTags(depth, TAG_SET_RESULT);
        }

        return result;

    }

    private Info loadInfo(int depth){
        Info info = new Info();

        // versions and download_url descend through their own loaders at depth+1, while
        // appstore_url, uiid and sender_id are taken as text directly from the matched element.
        int tagNum = waitTags(depth, TAG_SET_INFO);
        while(tagNum > 0){
            switch(tagNum){
            case TAG_INFO_VERSIONS:
                info.versions = loadVersions(depth+1);
                break;
            case TAG_INFO_DOWNLOAD_URL:
                info.downloadUrl = loadDownloadUrl(depth+1);
                break;
            case TAG_INFO_APPSTORE_URL:
                info.appStoreUrl = getText();
                break;
            case TAG_INFO_UIID:
                info.uiid = getText();
                break;
            case TAG_INFO_SENDER_ID:
                info.senderId = getText();
                break;
            }
            tagNum = waitTags(depth, TAG_SET_INFO);
        }

        return info;
    }


    private Versions loadVersions(int depth){
        Versions versions = new Versions();

        int tagNum = waitTags(depth, TAG_SET_VERSIONS);
        while(tagNum > 0){
            switch (tagNum) {
            case TAG_VERSIONS_APP:
                versions.app = getText();
                break;
            case TAG_VERSIONS_DATA:
                versions.data = getText();
                break;
            }
            tagNum = waitTags(depth, TAG_SET_VERSIONS);
        }

        return versions;
    }


    /**
     * Unlike the other loaders it runs no waitTags loop and does not use depth. It takes the hash
     * attribute through setAttributes and the text from the download_url element that loadInfo has
     * just matched.
     */
    private DownloadUrl loadDownloadUrl(int depth){
        DownloadUrl downloadUrl = new DownloadUrl();

        setAttributes(downloadUrl, ATTR_NAME_HASH);
        downloadUrl.text = getText();

        return downloadUrl;
    }

}
