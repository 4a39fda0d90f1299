/*
 * Groups shared constants into nested interfaces, so callers write names like
 * Constant.OpType.OPCLONE. Most groups are plain int codes, with -1 used as the none or not-set
 * value in OpType, ExportMode and AlbumType. AlbumFolder holds folder name strings, and SpCode
 * holds string keys together with fully qualified class names of screens in another app's package.
 */
package com.jd.pub;

public class Constant
{
    /**
     * Values run 0 to 7, then 30 to 51 with no gaps, and -1 for none; no two names share a value.
     */
    public interface OpType
    {
        int OPNONE = -1;
        int OPCLONE = 0;
        int OPFOLLOW = 1;
        int OPBATCH = 2;
        int OPSINGLE = 3;
        int OPJDBATCH = 4;
        int OPJDSINGLE = 5;
        int OPDOWN = 6;
        int OPSETNOSEE = 7;

        int OPMASSGROUP= 30;
        int OPMASSPERSON = 31;

        int  OPCLEARFRIEND= 32;
        int OPPYQDZ = 33;
        int OPCLEARPYQ = 34;
        int OPSELPIC=35;
        int OPPL=36;
        int OPDZ=37;
        int OPPLNEW=38;
        int OPADDFRIEND1=39;
        int OPADDFRIEND2=40;
        int OPADDFRIEND3=41;
        int OPADDFRIEND4=42;
        int OPAUTO=43;
        int OPAUTOFOLLOW=44;
        int  OPMASSAUTOSEL=45;
        int OPSETREADED=46;
        int OPMASSGG=47;
        int OPGROW=48;
        int OPPERSINGLE=49;
        int OPPYQSINGLE=50;
        int OPSEASINGLE=51;

    }

    public interface MediaType {
        int BOTH = 0;
        int PHOTO = 1;
        int VEDIO = 2;
    }

    /**
     * EXPORT_NOTSET uses -1, outside the two real modes 0 and 1.
     */
    public interface ExportMode {
        //导出全部
        int EXPORT_ALL = 0;
        //最新导出
        int EXPORT_LIMIT = 1;
        int EXPORT_NOTSET = -1;
    }

    /**
     * Codes are unique but not contiguous and not in order: PARAMNOTREFRESHED (38) is listed after
     * NOTFAST (40), and 33, 37, 50 and others are unused.
     */
    public interface Message {
        int SHOWSTOPEXTERNAL = 1;
        int CHECKUPGRADE = 6;
        int SHOWMESSAGE = 9;
        int SHOWEXTRACTPROGRESS = 15;
        int EXITEXTRACTPROGRESS = 16;
        int UPDATEMEDIA = 17;
        int NETNOTAVAILABLE = 18;
        int GRANTCHECK = 23;
        int FREEGRANTCHECK = 24;
        int SHOWONEKEYCHECK = 27;
        int DOWNING = 28;
        int DOWNFINISHED = 29;
        int DOWNBEGIN = 30;
        int UNZIPING = 31;
        int DATEERR = 32;
        int SHOWNEW = 34;
        int EXPORTEND = 35;
        int SYSINITED = 36;
        int SYSINITERR = 39;
        int NOTFAST = 40;
        int PARAMNOTREFRESHED = 38;
        int APKDOWNING = 47;
        int APKDODOWNSUCCESS = 48;
        int APKDOWNFAILURE = 49;
        int NOTODOWN = 51;
        int DOUBLEWXSCAN = 52;
        int CLEARBEGIN = 53;
        int CLEARING = 54;
        int REPLACE = 55;
        int ADDTOLIB = 56;

    }


    /**
     * No name has the value 2, so the codes jump from 1 to 3.
     */
    public interface AlbumType {
        int ALBUM_NONE = -1;
        int ALBUM_TEXT = 0;
        int ALBUM_ALBUM = 1;
        int ALBUM_VEDIO = 3;
        int ALBUM_VEDIOLINE = 4;
        int ALBUM_ALBUM_SPEC = 5;
        int ALBUM_LINK = 6;
        int ALBUM_MUSIC = 7;
        int ALBUM_VEDIOLINK = 8;
    }

    /**
     * Values are unique but scattered (1 to 8, 16, 32, 35 to 38, 40), so a new code must be
     * checked against all of them.
     */
    public interface RequstCode {
        int CHECK_RIGHT = 1;
        int CHECK_SAVE = 2;
        int CHECK_USAGE = 3;
        int CHECK_OVERLAY = 4;
        int CHECK_OVERLAY_AGAIN = 5;
        int START_SERVICE = 6;
        int START_SERVICE1 = 7;
        int CARDGOV = 32;
        int RECOMMEND = 8;

        int CHECK_ALL_FILE = 40;
        int CHECKAPPLY = 16;
       int CHECKAGREE = 35;
        int NOSEESET = 36;
        int CLEARPYQ = 37;
        int PICKMUSIC=38;

    }

    /**
     * The first three names all hold "export", so they resolve to the same folder.
     */
    public interface AlbumFolder {
       String SINGLETRANSFORM = "export";
        String BATCHTRRANSFORM = "export";
        String BATCHEXPORT = "export";
        String EXTRACT = "extract";
        String ALBUMS = "albums";
        String MASS = "mass";
    }

    /**
     * String keys; a key's stored text is its value, not its field name, so renaming a field is
     * harmless but changing a value points it at a different entry.
     */
    public interface SpCode
    {

        String FIRST = "First";
        String SELPERSONMAX="SelPersonMax";
        String OPTPROMPT="OptPrompt";
        String GGMSG="GgMsg";
        String GRANTCHECKTIME = "GrantCheckTime";
        String UITYPE = "UiType";

        String TRANMODE="TranMode";
        String WXLANGUAGE = "WxLanguage";

        String SHOWHELP = "ShowHelp";
        String SHOWEXPORT = "ShowExport";
        String SHOWLEFTPROMPT="ShowLeftPrompt";
        String SHOWLEFTCLICKPROMPT="ShowLeftClickPrompt";
        String SPEED = "Speed";
        String MASSLAST="MassLast";
        String SUPERSALE="SuperSale";
        String PICSELMODE="PicSelMode";
        String TRANSMODE="TransMode";
        String LASTGROUP="LastGroup";
        String LASTPERSON="LastPerson";
        String SALECODE = "SaleCode";

        String TRANSDESTINATION="TransDestination";
        String AGREE="Agree";

        String FASTRUN="FastRun";
        String LASTTO="LastTo";



        /**
         * The stored text of this key is "SavePic".
         */
        String DELETEPIC = "SavePic";

        String TRANTOWX="TranToWx";
        String MUSICPATH="MUSICPACH";

    String PLAYMUSIC="PlayMusic";
        String BCSEL="BcSel";
        String SHOWSEL="ShowSel";
        String SHOWHIDEPROMPT="ShowHidePrompt";
        String SHOWHIDEPROMPT1="ShowHidePrompt1";
        String SHOWPROMPT1="ShowPrompt1";
        String SHOWPROMPT2="ShowPrompt2";
        String SHOWSELMODE="ShowSelMode";
        String LONGCLICKTIME="LongClickTime";
        String SHOWFOLLOW="ShowFollow";
        String SHOWSTART="ShowStart";
        String SHOWRETBTN="ShowRetBtn";
        String SHOWRESTART = "ShowRestart";
        String SHOWOVERTXT = "ShowOverTxt";
        String SHOWBUTTON = "ShowButton";
        String SHOWINLIB="ShowInLib";
        String SHOWMANAGE="ShowManage";
        /**
         * This value holds two class names separated by a comma, so it must be split before it is
         * compared with a single class name.
         */
        String UI_MYTIMELINE="com.tencent.mm.plugin.sns.ui.SnsTimeLineUI,com.tencent.mm.plugin.sns.ui.improve.ImproveSnsTimelineUI";
        /**
         * This value and UI_MOBILEFRIEND2 carry the same comment, so one screen purpose maps to
         * two class names.
         */
        String UI_MOBILEFRIEND1 = "com.tencent.mm.plugin.account.bind.ui.MobileFriendUI";//添加通讯录好友
        String UI_MOBILEFRIEND2 = "com.tencent.mm.plugin.subapp.ui.friend.FMessageConversationUI";//添加通讯录好友
        String UI_TIMELINE = "com.tencent.mm.plugin.sns.ui.SnsUserUI";//朋友圈
        String UI_DETAIL = "com.tencent.mm.plugin.sns.ui.SnsCommentDetailUI";//朋友圈详情
        String UI_GALLERY="com.tencent.mm.plugin.sns.ui.SnsGalleryUI";
        String UI_ZDPYQ="com.tencent.mm.plugin.sns.ui.SnsWsFoldDetailUI";//折叠评论
        String UI_WXMAIN = "com.tencent.mm.ui.LauncherUI";
        String UI_MASSASSITANT = "com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI";//群助手
        String UI_NEWMASS = "com.tencent.mm.ui.mvvm.MvvmSelectContactUI";//新群发
        String UI_NEWLABEL = "com.tencent.mm.ui.contact.SelectContactUI";//新标签
        String UI_CONTACTINFO="com.tencent.mm.plugin.profile.ui.ContactInfoUI";
        String UI_GROUPLIST = "com.tencent.mm.ui.contact.ChatroomContactUI";//群聊
        String UI_LABELLIST = "com.tencent.mm.plugin.label.ui.ContactLabelManagerUI";//标签
        /**
         * The only UI entry here that lies outside the com.tencent.mm package.
         */
        String UI_ONEMAIN = "com.jd.onekey.ui.OneMain";
        String UI_VEDIO = "com.tencent.mm.plugin.finder.ui.FinderHomeAffinityUI";
        String UI_VEDIOPROFILE = "com.tencent.mm.plugin.finder.feed.ui.FinderProfileUI";
        String UI_VEDIOPROFILELINE = "com.tencent.mm.plugin.finder.feed.ui.FinderProfileTimeLineUI";

        String LEFTPIC = "LeftPic";
        String DOWNPICMODE = "DownPicMode";
        String DOWNMODE = "DownMode";



        String SETSUPER = "SetSuper";
        String BROWSEWAY = "BrowserWay";


        String CURWXPATH="CurWxPath";
        String LASTLABEL="LastLabel";
        String SWIPETIME="SwipeTime";
        String PROMPTUPDATE="PromptUpdate";

        String NOTIFICATIONTIMEOUT="NotificationTimeout";

        String NEEDUPLOAD="NeedUpload";

        String AUTOPYQ="AutoPyq";
        String FROMWX="FRomWx";
        String BATCHINTERVAL="BatchInterval";
        String USELASTTITLE=" UseLastTitle";
        String DELETEDOWNPIC = "DeleteDownPic";
        String TALKEXCLUDE="TalkExclude";
        String NOTZD="NotZd";
        String LOGDATE="LogDate";
        String CLEARLAST="ClearLast";
        String LASTPUBLISH="LastPublish";
        String CLEARMSG="ClearMsg";
        String CLEARPRIVATE="ClearPrivate";
        String LASTPL="LastPl";
        String LASTDZ="LastDz";
        String CLEARPYQEND="ClearPyqEnd";
        String DOUBLEWX="DoubleWx";
        String DOUBLEWXSETED="DoubleWxSeted";
        String LOADWXMODE="LoadWxMode";
        String SELWXMODE="SelWxMode";
        String LASTDOWN="LastDown";
        String SENDORIPIC="SendOriPic";
        String REGDATE="RegDate";
        String FROMALBUMMODE="FromAlbumMode";
        String CLEARCHAR="ClearChar";
        String AUTOFOLLOW="AutoFollow";
        String JDTODAYALBUMS="JdTodayAlbums";
        String JDLASTESTALBUMS="JdLastetAlbums";
        String VEDIOMUSIC="VedioMusic";

        String CLEARCNT="ClearCnt";

    }
}
