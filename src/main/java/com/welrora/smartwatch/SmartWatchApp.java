/*
 * Holds process-wide state for a smartwatch companion app: broadcast action strings, service class
 * names, watch command codes kept as text, and many static flags that other components read and
 * write. It also runs Bluetooth discovery. Nearby devices whose names start with BT_PREFIX are
 * collected into the static watches list, each hit is announced with ACTION_FOUND_SMARTWATCH, and
 * a 20-second handler timer ends the search with ACTION_SEARCH_TIMEOUT. startApp moves app_state
 * from stopped to starting, creates the Bluetooth core, registers the receiver, loads
 * smartapp.xml, seeds database rows, and marks the app started one second later. stopApp only acts
 * from the started state: it raises stop flags, tears down the receiver and Bluetooth core, stops
 * services, and kills the process two seconds later.
 */
package com.welrora.smartwatch;

import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welrora.db.SmartWatchListTableHelper;
import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.modle.SmartWatchListInfo;
import com.welrora.modle.SmartWatchModleShow;
import com.welrora.service.BaseSever;
import com.welrora.service.CommunicateService;
import com.welrora.service.EmailService;
import com.welrora.service.FindService;
import com.welrora.service.MsgService;
import com.welrora.service.NotificationService;
import com.welrora.service.PhoneService;
import com.welrora.service.ScheduleService;
import com.welrora.service.SmartService;
import com.welrora.service.SyncTimeService;
import com.welrora.service.WeatherService;
import com.welrora.service.WeiCallService;
import com.welrora.util.BluetoothUtil;
import com.welrora.util.SmartWatchXmlHelper;
import com.welrora.util.WLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static fields are shared by the whole process and last until stopApp kills it. Instance members
 * depend on mContext, which is assigned in onCreate.
 */
public class SmartWatchApp extends Application {

    protected static final String TAG = SmartWatchApp.class.getSimpleName();

    public final static String SHARED_PREFENCE = "com.selnedor.smartwatch_preferences";
    // /////////////////常量//////////////////////////////////////////
    // /////////////////广播///////////////////////////////////////////
    /** 通讯完毕完毕广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_BOOLCOMMUN = "android.intent.action.boolcommun";
    /** 断开连接广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_BOOLDISCONNECT = "android.intent.action.booldisconnect";

    /** 消息通知广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_BOOLMEG = "android.intent.action.boolmsg";
    /** 微信消息通知广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_BOOLWEI = "android.intent.action.boolwei";
    /** 日常提醒通知广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_BOOLSCHEDU = "android.intent.action.boolschedu";
    /** 基础通知广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_BOOLSYSTIME = "android.intent.action.boolsystime";
    /** 设置页面监听 广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_NOTOCTYDIAGLO = "android.intent.action.notoctydiaglo";
    /** 停止服务广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_STOP = "android.intent.action.smartService.stop";
    /** 服务自动关闭广播 */
    public final static String COM_MTT_SMARTWATCH_ACTION_STOPTOME = "android.intent.action.smartService.stoptome";
    /** 强行停止Boss广播 **/
    public final static String COM_MTT_SMARTWATCH_ACTION_STOPBOOLALLSTOP = "android.intent.action.stopboolallstop";

    // //////////////////广播自己服务////////////////////////////
    /** 进入SMW智能 服务 **/
    public final static String COM_MTT_SMARTWATCH_ACTION_SMARTWATCHSERVICE = "android.intent.action.smartService";
    /** 停止广播 **/
    public final static String COM_MTT_SMARTWATCH_ACTION_BASE_CLOSE = "android.intent.action.base.close";
    public final static String COM_MTT_SMARTWATCH_ACTION_BASE_BASESEVER = "android.intent.action.base.basesever";

    public final static String COM_MTT_SMARTWATCH_ACTION_SMARTWATCHSERVICE_UPDATE = "android.intent.action.smartService.update";
    /**** 电话处理中心 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_PHONEID_ISOPEN = "android.intent.action.phoneid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_PHONEID_CALLSHOW = "android.intent.action.phoneid.callshow";

    /*** 联系人 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_COMMUNICATEID_ISOPEN = "android.intent.action.communicateid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_COMMUNICATEID_PHONECONTACTS = "android.intent.action.communicateid.phonecontacts";
    public  final static String COM_MTT_SMARTWATCH_ACTION_COMMUNICATEID_SIMCONTACTS = "android.intent.action.communicateid.simcontacts";

    /** gmail */
    public  final static String COM_MTT_SMARTWATCH_ACTION_GMAILID_ISOPEN = "android.intent.action.gmail.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_GMAIL_ALLMSG = "android.intent.action.gmail.allmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_GMAIL_TENMSG = "android.intent.action.gmail.tenmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_GMAIL_NOREADCOUNT = "android.intent.action.gmail.noreadcount";
    public  final static String COM_MTT_SMARTWATCH_ACTION_GMAIL_CHANGERMSGSATE = "android.intent.action.gmail.changermsgsate";
    public  final static String COM_MTT_SMARTWATCH_ACTION_GMAIL_CHANGERNAME = "android.intent.action.gmail.changername";

    /*** find */
    public  final static String COM_MTT_SMARTWATCH_ACTION_FINDID_ISOPEN = "android.intent.action.findid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_FINDID_COLSEMUSIC = "android.intent.action.findid.colsemusic";

    /*** 同步时间 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_SYNC_ISOPEN = "android.intent.action.sync.synctime"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_SYNC_TIMEFORMATID = "android.intent.action.sync.timeformatid";

    /*** 消息中心 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_ISOPEN = "android.intent.action.msgid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_ISNOTIFY = "android.intent.action.msgid.isnotify";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_ISNEWEVENT = "android.intent.action.msgid.isnewvent";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_ALLMSG = "android.intent.action.msgid.allmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_ONEMSG = "android.intent.action.msgid.onemsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_SETMSG = "android.intent.action.msgid.setmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_CLEANHIS = "android.intent.action.msgid.cleanhis";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_VIBRATE = "android.intent.action.msgid.vibrate";
    public  final static String COM_MTT_SMARTWATCH_ACTION_MSGID_SOUND = "android.intent.action.msgid.sound";

    /*** 微信消息中心 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEICALLID_ISOPEN = "android.intent.action.weicallid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEICALLID_ISNOTIFY = "android.intent.action.weicallid.isnotify";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEICALLID_ISNEWEVENT = "android.intent.action.weicallid.isnewvent";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEICALLID_ALLMSG = "android.intent.action.weicallid.allmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEICALLID_SETMSG = "android.intent.action.weicallid.setmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEICALLID_CLEANHIS = "android.intent.action.weicallid.cleanhis";

    /*** 日常提示 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_SCHEDULEID_ISOPEN = "android.intent.action.scheduleid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_SCHEDULEID_ISNOTIFY = "android.intent.action.scheduleid.isnotify";
    public  final static String COM_MTT_SMARTWATCH_ACTION_SCHEDULEID_ISNEWEVENT = "android.intent.action.scheduleid.isnewvent";
    public  final static String COM_MTT_SMARTWATCH_ACTION_SCHEDULEID_ALLMSG = "android.intent.action.scheduleid.allmsg";
    public  final static String COM_MTT_SMARTWATCH_ACTION_SCHEDULEID_ALLMSG2 = "android.intent.action.scheduleid.allmsg2";
    public  final static String COM_MTT_SMARTWATCH_ACTION_SCHEDULEID_CALLSHOW = "android.intent.action.scheduleid.callshow";

    /**** 天气 */
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEATHERID_ISOPEN = "android.intent.action.weatherid.isopen"; // 是否被触发
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEATHERID_CITY = "android.intent.action.weatherid.city";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEATHERID_UPDATETIME = "android.intent.action.weatherid.updatetime";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEATHERID_SHOWTYPE = "android.intent.action.weatherid.showtype";
    public  final static String COM_MTT_SMARTWATCH_ACTION_WEATHERID_WIFICLOSE = "android.intent.action.weatherid.wificlose";
    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////Service 类//////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String COM_MTT_SMARTWATCH_SERVICE_SMARTSERVICE = SmartService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_PHONESERVICE = PhoneService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_MSGSERVICE = MsgService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_WEICALLSERVICE = WeiCallService.class.getName(); // 微信消息
    public static final String COM_MTT_SMARTWATCH_SERVICE_FINDSERVICE = FindService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_COMMUNICATESERVICE = CommunicateService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_WEATHERSERVICE = WeatherService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_SCHEDULEIDSERVICE = ScheduleService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_SYNCSERVICE = SyncTimeService.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_BASESEVER = BaseSever.class.getName();
    public static final String COM_MTT_SMARTWATCH_SERVICE_EMAILSERVICE = EmailService.class.getName();

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////手表通讯命令//////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////
    public final static String START_HEAD = "$*s#";
    /**
     * The start and end markers are four-character strings. The codes below are also stored as
     * text such as "0x01" rather than as ints, so they must be compared with string equality, and
     * letter case counts: "0x7a" and "0x7A" are different strings.
     */
    public final static String END_HEAD = "$*e#";

    /** 配对 */
    public final static String PAIRING_HEAD = "0x00";
    /**
     * Each feature has a HEAD code plus subcommand codes. Subcommand values repeat across
     * features; for example "0x00" appears under pairing, music, running, firmware and golf. A
     * subcommand therefore only has meaning together with its head.
     */
    public final static String PAIRING_SUBCMD_REQUEST = "0x00";

    /** 电话 */
    public final static String PHONEID_HEAD = "0x01";
    public final static String PHONEID_SUBCMD_NAME = "0x11";
    public final static String PHONEID_SUBCMD_NUMHOME = "0x12";
    public final static String PHONEID_SUBCMD_ATTRIBUTE = "0x13";
    public final static String PHONEID_SUBCMD_WATCHCALLHANGUP = "0x19";
    public final static String PHONEID_SUBCMD_NOTIFICATION = "0x1A";
    public final static String PHONEID_SUBCMD_NEWEVENT = "0x1B";
    public final static String PHONEID_SUBCMD_HANGUP = "0x1C";
    public final static String PHONEID_SUBCMD_ANSWER = "0x1D";
    public final static String PHONEID_SUBCMD_HANGUPN = "0x1E";
    public final static String PHONEID_SUBCMD_TALKFINISH = "0x1F";

    /** 短信 */
    public final static String MSGID_HEAD = "0x02";
    public final static String MSGID_SUBCMD_ID = "0x21";
    public final static String MSGID_SUBCMD_ADDRESS = "0x22";
    public final static String MSGID_SUBCMD_PERSON = "0x23";
    public final static String MSGID_SUBCMD_READFLG = "0x24";
    public final static String MSGID_SUBCMD_CONTEXT = "0x25";
    public final static String MSGID_SUBCMD_DATE = "0x26";
    public final static String MSGID_SUBCMD_NOTIFICATION = "0x2A";
    public final static String MSGID_SUBCMD_NEWEVENT = "0x2B";
    public final static String MSGID_SUBCMD_DEFAULTMSG = "0x2C";
    public final static String MSGID_SUBCMD_DELETEALL = "0x2D";
    public final static String MSGID_SUBCMD_VIBRATE = "0x2E";
    public final static String MSGID_SUBCMD_SOUND = "0x2F";

    /** 同步时间 */
    public final static String SYNC_HEAD = "0x03";
    public final static String SYNC_TIME = "0x31";
    public final static String SYNC_TIMEFORMAT = "0x32";
    public final static String SYNC_TIMEFORMAT2 = "0x33";
    public final static String SYNC_TIMEFORMAT3 = "0x35";
    public final static String SYNC_TIMEFORMAT4 = "0x36";

    /** 微信消息 */
    public final static String WEICALLID_HEAD = "0x04";
    public final static String WEICALLID_SUBCMD_ID = "0x41";
    public final static String WEICALLID_SUBCMD_UNMBER = "0x42";
    public final static String WEICALLID_SUBCMD_DATE = "0x43";
    public final static String WEICALLID_SUBCMD_NAME = "0x44";
    public final static String WEICALLID_SUBCMD_BYPE = "0x45";
    public final static String WEICALLID_SUBCMD_NOTIFICATION = "0x4A";
    public final static String WEICALLID_SUBCMD_NEWEVENT = "0x4B";
    public final static String WEICALLID_SUBCMD_DELETEALL = "0x4D";

    /** 音乐 */
    public final static String MUSIC_HEAD = "0x04";
    /**
     * MUSIC_HEAD holds the same string as WEICALLID_HEAD ("0x04"), so comparing the head alone
     * cannot tell the two apart. Their subcommand codes do not overlap: 0x00–0x02 here versus
     * 0x41–0x4D above.
     */
    public final static String MUSIC_SUBCMD_ALBUM = "0x00";
    public final static String MUSIC_SUBCMD_ARTIST = "0x01";
    public final static String MUSIC_SUBCMD_TRACK = "0x02";

    /** 联系人 */
    public final static String COMMUNICATEID_HEAD = "0x05";
    public final static String COMMUNICATEID_SUBCMD_NAME = "0x51";
    public final static String COMMUNICATEID_SUBCMD_NUMBER1 = "0x52";
    public final static String COMMUNICATEID_SUBCMD_NUMBER2 = "0x53";
    public final static String COMMUNICATEID_SUBCMD_NUMBER3 = "0x54";
    public final static String COMMUNICATEID_SUBCMD_ATTRIBUTE = "0x55";
    public final static String COMMUNICATEID_SUBCMD_TYPE = "0x56";

    /** 日常提示 */
    public final static String SCHEDULEID_HEAD = "0x06";
    public final static String SCHEDULEID_TITLE = "0x61";
    public final static String SCHEDULEID_DESCRIPTION = "0x62";
    public final static String SCHEDULEID_DTSTART = "0x63";
    public final static String SCHEDULEID_DTEND = "0x64";
    public final static String SCHEDULEID_MINUTES = "0x65";
    public final static String SCHEDULEID_SUBCMD_NOTIFICATION = "0x6A";
    public final static String SCHEDULEID_SUBCMD_NEWEVENT = "0x6B";

    /**
     * Two further schedule heads follow, each with its own subcommand range: 0x00–0x06 under
     * "0x70" and 0x10–0x16 under "0x71".
     */
    public final static String SCHEDULEID2_HEAD = "0x70";
    public final static String SCHEDULEID2_STATART = "0x00";
    public final static String SCHEDULEID2_TITLE = "0x01";
    public final static String SCHEDULEID2_CONTENTS = "0x02";
    public final static String SCHEDULEID2_COUNT = "0x03";
    public final static String SCHEDULEID2_COUNTUNM = "0x04";
    public final static String SCHEDULEID2_SATE = "0x05";
    public final static String SCHEDULEID2_ENDTIME = "0x06";

    public final static String SCHEDULEID3_HEAD = "0x71";
    public final static String SCHEDULEID3_STATART = "0x10";
    public final static String SCHEDULEID3_TITLE = "0x11";
    public final static String SCHEDULEID3_CONTENTS = "0x12";
    public final static String SCHEDULEID3_COUNT = "0x13";
    public final static String SCHEDULEID3_COUNTUNM = "0x14";
    public final static String SCHEDULEID3_SATE = "0x15";
    public final static String SCHEDULEID3_ENDTIME = "0x16";

    /** 天气 */
    public final static String WEATHERID_HEAD = "0x07";
    /**
     * The weather codes from WEEKNAME1 to DAYL3 come in groups of three, one group for each of
     * days 1, 2 and 3.
     */
    public final static String WEATHERID_CITY = "0x71";
    public final static String WEATHERID_TEMPERATURE = "0x72";
    public final static String WEATHERID_UNIT = "0x73";
    public final static String WEATHERID_WEEKNAME1 = "0x74";
    public final static String WEATHERID_DAYH1 = "0x75";
    public final static String WEATHERID_DAYL1 = "0x76";
    public final static String WEATHERID_WEEKNAME2 = "0x77";
    public final static String WEATHERID_DAYH2 = "0x78";
    public final static String WEATHERID_DAYL2 = "0x79";
    public final static String WEATHERID_WEEKNAME3 = "0x7a";
    public final static String WEATHERID_DAYH3 = "0x7b";
    public final static String WEATHERID_DAYL3 = "0x7c";
    public final static String WEATHERID_CODE = "0x7d";
    public final static String WEATHERID_WIFISATE = "0x7A";

    /** 屏幕 */
    public final static String SCREENID_HEAD = "0x08";
    public final static String SCREENID_DATA = "0x81";

    /** 查找 */
    public final static String FINDID_HEAD = "0x09";
    public final static String FINDID_CLOSE = "0x9A";

    /** 运动 */
    public final static String RUNNING_HEAD = "0x21";
    public final static String RUNNING_SUBCMD_REQUEST = "0x00";
    public final static String RUNNING_SUBCMD_REQUESTTODAY = "0x01";

    /** 固件升级 */
    public final static String FWUPDATE_HEAD = "0x30";
    public final static String FWUPDATE_SUBCMD_VER = "0x00";
    public final static String FWUPDATE_SUBCMD_SIZE = "0x01";
    public final static String FWUPDATE_SUBCMD_DATA = "0x02";
    public final static String FWUPDATE_SUBCMD_END = "0x03";
    public final static String FWUPDATE_SUBCMD_QUERY = "0x04";

    /** 高尔夫 */
    public final static String GOLF_HEAD = "0x60";
    public final static String GOLF_SUBCMD_B = "0x00";
    public final static String GOLF_SUBCMD_C = "0x01";
    public final static String GOLF_SUBCMD_F = "0x02";
    public final static String GOLF_SUBCMD_HOLE = "0x03";
    public final static String GOLF_SUBCMD_PAR = "0x04";

    /** gmail */
    public final static String GMAILID_HEAD = "0x80";
    public final static String GMAILID_HEAD2 = "0x85";
    public final static String GMAILID_GMAILTIME = "0x00";
    public final static String GMAILID_GMAILSEND = "0x01";
    public final static String GMAILID_GMAILRECIVE = "0x02";
    public final static String GMAILID_GMAILCONTENTS = "0x03";
    public final static String GMAILID_GMAILNUM = "0x04";
    public final static String GMAILID_GMAILCOUNT = "0x05";
    public final static String GMAILID_GMAILNUMBER = "0x06";
    public final static String GMAILID_GMAILSATE = "0x07";
    public final static String GMAILID_GMAILWEICOUNT = "0x50";

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////数据库//////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////
    public static final String DATABASE = "Database";

    // ///////////////////////服务块变量/////////////////////////////
    // 是否监听信息变化的标记位
    public static boolean boolmsg = false;
    /**
     * These flags are plain statics with no volatile or locking. They are never reset here,
     * because stopApp ends the process and a new process starts them all at false again.
     */
    public static boolean boolwei = false;
    public static boolean bool_notify = false;
    public static boolean boolcommun = false;
    public static boolean boolschedu = false;
    public static boolean boolsystime = false;
    public static boolean boolFirstpage = false;

    // 开关
    public static boolean isMusicPlayEnabled = false;
    public static boolean isCameraEnabled = false;
    public static boolean isNotifyEnabled = false;
    public static boolean isCallAssistEnabled = false;
    public static boolean isGolfEnabled = false;
    public static boolean isFindphoneEnabled = false;
    public static boolean isMuiscMetachangeToldWatch = false;

    // 停止标记位
    public static  boolean stopboolmsg = false;
    /**
     * changeAllFlag sets every stop flag in this group to true except stopbool_notify. No code in
     * this class sets them back to false.
     */
    public static boolean stopboolwei = false;
    public static boolean stopbool_notify = false;
    public static boolean stopboolcommun = false;
    public static boolean stopboolschedu = false;
    public static boolean stopboolsystime = false;
    public static boolean stopboolweather = false;
    public static boolean stopboolfind = false;
    public static boolean stopboolphone = false;
    public static boolean stopboolsmart = false;

    public static int stopincount = 0;
    public static boolean isstopnofi = false;
    public static int ringerMode = 0;
    public static boolean ringerbool = false;
    public static boolean boolWeaterShowWindow = false;
    public static boolean boolSmartWatchActivityWindow = false;
    public static boolean boolSmartWatchActivityWindow2 = false;

    // 同步时间标记位
    public static int systimesncycounts = 0;
    public static boolean systimesncy = false;
    public static boolean iseixt = false;
    public static boolean isTrueStop = false;
    public static boolean isTrueStop2 = false;

    // 蓝牙相关全局变量
    public static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * A new core is created on each stopped-to-starting transition in startApp and destroyed in
     * stopApp. The receiver's STATE_ON branch calls myConnect on it, which is why startApp
     * registers the receiver only after creating the core.
     */
    public static BluetoothCore bluetoothCore = null;
    /**
     * startSearchWatch sets this back to null each time a new discovery starts.
     */
    public static BluetoothDevice Btdevice = null;
    public static StringBuffer mOutStringBuffer = null;

    // 标记本地蓝牙是否启用
    public static boolean localeBluetoothIsEnabled = false;

    /**
     * Discovery keeps only devices whose reported name starts with this prefix. A device that
     * reports no name is skipped, because the null check comes before startsWith.
     */
    public final static String BT_PREFIX = "SMW-";

    // 自动连接
    public final static String AUTO_CONNECT = "com.welrora.smartwatch.auto_connect";

    // 选择的蓝牙设备名
    public static String ConnectBlueName = "";

    // Message types sent from the BluetoothService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public final static int MSG_BT_FINISHED = 99;

    /**
     * MSG_BT_STATUS_MSG has the same value (2) as MESSAGE_READ, and MSG_BT_GOT_DATA the same value
     * (1) as MESSAGE_STATE_CHANGE. Within one handler the two sets cannot be told apart by their
     * what code alone.
     */
    public final static int MSG_BT_STATUS_MSG = 2;
    public final static int MSG_BT_GOT_DATA = 1;
    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    // 存储本地保存的蓝牙设备 key
    private static final String PAIRED_SAVE_KEY = null;

    public static boolean iscallPhone = false;
    public static String gmailunmberID = "";

    // 搜索到的手表
    public static ArrayList<BluetoothDevice> watches = new ArrayList<BluetoothDevice>();

    public static final int CAMERA_STATE_IDLE = 0;
    public static final int CAMERA_STATE_OPENED = 1;

    // 应用状态
    public static final int APP_STATE_STOPED = 0;
    public static final int APP_STATE_STARTNG = 1;
    public static final int APP_STATE_STARTED = 2;
    public static final int APP_STATE_STOPING = 3;
    /**
     * Lifecycle steps: STOPED to STARTNG in startApp, STARTNG to STARTED one second later on
     * mHandler, STARTED to STOPING in stopApp, and STOPING to STOPED just before the process is
     * killed. The field defaults to 0, which is APP_STATE_STOPED, so the first startApp call
     * proceeds.
     */
    public static int app_state;
    /**
     * changeAllFlag clears this during shutdown.
     */
    public static boolean myconneting = false; // 用于判定是否是我自己连接

    /**
     * 情景模式
     * */
    public static int SCENE_MODE_NORMAL = 1;
    /**
     * The scene modes are non-final statics. mSceneMode starts at SCENE_MODE_NORMAL (1) for each
     * Application instance.
     */
    public static int SCENE_MODE_SILENT = 2;
    public static int SCENE_MODE_CUSTOM = 3;

    /** 固件版本信息 */
    public final static String AP_VER = "GRAND Watch V10.0.0B01";
    public final static String FIRMWARE_VER = "V1.2-N-P6";

    public static boolean Flag_Needpair = false;
    public static boolean _flagRunningRequestHistoryData = false;
    public static boolean FindingPhoneAlerting = false;

    /**
     * Starts as CAMERA_STATE_IDLE (0). Other code changes it through the static getCameraState and
     * setCameraState.
     */
    public static int CameraState = CAMERA_STATE_IDLE;
    /**
     * 从smartapp.xml读取的手表服务
     */
    public static SmartWatchModleShow[] SmartInfo;

    public static final int ContactNumber = 12; // 上传到智能手表的最大联系人数据条数。
    public static final int CalllogNumber = 12; // 最近通话记录
    public static final int MsgNumber = 8;

    public static ProgressDialog progressDialog;
    /**
     * Set to this in onCreate. The receiver, startSearchWatch and startApp pass it to helpers, so
     * they rely on onCreate having run, which Android does before creating activities, services or
     * receivers.
     */
    private Context mContext;

    private int mSceneMode = SCENE_MODE_NORMAL;

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    static long DISCOVER_TIMEOUT = 20 * 1000;
    /**
     * ACTION_FOUND_SMARTWATCH is sent once for every matching discovery hit. ACTION_SEARCH_TIMEOUT
     * is sent when the DISCOVER_TIMEOUT timer (20 * 1000 = 20000 ms) fires. Both are non-final
     * statics.
     */
    public static String ACTION_FOUND_SMARTWATCH = "com.mtt.smartwatch.ACTION_FOUND_SMARTWATCH";
    public static String ACTION_SEARCH_TIMEOUT = "com.mtt.smartwatch.ACTION_SEARCH_TIMEOUT";

    /**
     * The handler is built during field initialisation, so it is tied to the main looper. Device
     * additions, the timeout and the delayed app_state changes therefore all run one at a time on
     * the main thread.
     */
    Handler mHandler = new Handler();

    /**
     * startSearchWatch posts this timeout, and it is removed there before each new post and again
     * after any adapter state change. When it runs, it cancels discovery and broadcasts the
     * timeout even if discovery has already finished.
     */
    Runnable discoveryTimeoutPreocess = new Runnable() {

        @Override
        public void run() {
            if (mBluetoothAdapter != null) {
                // cancelDiscovery is called inside the log message expression, so it runs only
                // because this line runs. Removing or guarding the log would also remove the
                // cancel.
                WLog.d(TAG, "自定义扫描超时（每次扫描都会执行到此），取消扫描　ret:" + mBluetoothAdapter.cancelDiscovery());
                sendBroadcast(new Intent(ACTION_SEARCH_TIMEOUT));
            } else {
                WLog.e(TAG, "sys err , mBluetoothAdapter is null!");

            }
        }
    };

    // 处理搜索到的蓝牙设备与蓝牙开关状态变化
    public BroadcastReceiver searchWatchReceiver = new BroadcastReceiver() {
        // Handles exactly the two actions that regSearchWatchReceiver registers: device found and
        // adapter state changed.
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                WLog.e(TAG, "sys err ,intent is null");
                return;
            }

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A null device is not logged and also fails the filter below, so it is ignored.
                if (device != null)
                    WLog.d(TAG, "just found a bluetooth device:" + device.getName() + ",bt addr:" + device.getAddress()
                            + ",state:" + device.getBondState());

                // getName is called again in each check, so a name that changes between calls is
                // read fresh each time.
                if ((device != null) && (device.getName() != null)
                        && device.getName().startsWith(BT_PREFIX)) {
                    WLog.d(TAG, "may be this device is a smart watch:" + device.getName() + ",bt addr:"
                            + device.getAddress() + ",state:" + device.getBondState());
                    // BluetoothDevice equality compares hardware addresses, so this check matches
                    // the same physical device even when it arrives as a new object.
                    if (!watches.contains(device)) {

                        // The device is added later on the main-thread handler, not inside this
                        // call, so the contains check above only sees devices whose posted add has
                        // already run; the add checks again, so a watch found twice is listed once.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (!watches.contains(device)) {
                                    watches.add(device);
                                }
                            }
                        });

                    }
                    // The broadcast goes out for every matching hit, including a watch already in
                    // the list. Listeners can therefore get several notices for the same device in
                    // one search.
                    Intent newBroad = new Intent(ACTION_FOUND_SMARTWATCH);
                    sendBroadcast(newBroad);

                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.endsWith(action)) {

                // When the extra is missing, the state is Integer.MIN_VALUE, which falls through
                // to the default case and changes nothing but the timer removal after the switch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);

                // After the switch, any pending discovery timeout is cancelled for every state
                // change, including turning-on and turning-off. A search interrupted by toggling
                // Bluetooth therefore gets no timeout broadcast.
                switch (state) {

                    // Turning on marks Bluetooth enabled, shows the disconnected notification, and
                    // reconnects to the device string saved under "bluetoothdevice" in the default
                    // preferences. If nothing is saved, no connection is attempted.
                    case BluetoothAdapter.STATE_ON:
                        WLog.e(TAG, "接收到蓝牙状态改变  Bluetooth on");
                        setLocaleBlueIsEnabled(true);
                        SmartWatchActivity.BlueSwich = true;
                        // 蓝牙设备打开，显示通知栏图标
                        SystemNotificationTool.showNotification(SystemNotificationTool.TYPE_SHOW_DISCONNECTED, mContext);
                        // 蓝牙打开自动连接保存的设备
                       SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                       String  mbluetoothdevice = prefs.getString("bluetoothdevice", null);
                        if (mbluetoothdevice != null) {
                            bluetoothCore.myConnect(mbluetoothdevice);
                        }
                        break;
                    // Transitional states leave the flags and notification unchanged. Only the
                    // final ON and OFF states act.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    // Turning off clears the flags and removes the status-bar notification. The
                    // services are not stopped.
                    case BluetoothAdapter.STATE_OFF:
                        WLog.e(TAG, "接收到蓝牙状态改变 Bluetooth off");
                        setLocaleBlueIsEnabled(false);
                        SmartWatchActivity.BlueSwich = false;
                        // 蓝牙设备关闭，取消通知栏上的打开通知（不关闭本软件的服务）
                        SystemNotificationTool.removeNotification(mContext);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    default:
                        break;

                }
                // 如果启用了搜索定时器，终止定时器
                mHandler.removeCallbacks(discoveryTimeoutPreocess);
            }
        }
    };

    @Override
    public void onCreate() {

        // Raises the main thread's scheduling priority. On the Linux nice scale that Process uses,
        // -20 is the most favoured value.
        android.os.Process.setThreadPriority(-20);
        super.onCreate();
        // Assigned after super.onCreate so that every later use of mContext sees a fully created
        // Application.
        mContext = this;

        Log.i(TAG, "onCreate");

    }

    /**
     * Android does not call onTerminate on real devices, so a normal shutdown depends on an
     * explicit stopApp call.
     */
    @Override
    public void onTerminate() {

        WLog.e(TAG, "app onTerminate");
        stopApp();

    }

    /**
     * 启动搜索，1、如果没有启动蓝牙，启动蓝牙；2、启动搜索，并启动搜索定时器；3、正在搜索时停止搜索
     * 
     * @return 是否成功启动搜索
     */
    public boolean startSearchWatch() {

        // Returns true only when discovery was actually started. Example: adapter on and idle
        // gives startDiscovery's result; adapter off asks to enable it and returns false; already
        // discovering cancels it and returns false. Calling this twice in a row therefore starts
        // and then stops a search.
        boolean isSuccess = false;

        if ((mBluetoothAdapter != null) && !mBluetoothAdapter.isEnabled()) { // 手机蓝牙未启用，启用它。
            BluetoothUtil.requestEnableBluetooth(mContext);
        } else if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled()) && !mBluetoothAdapter.isDiscovering()) { // 手机蓝牙启用，且
                                                                                                                          // 没有在搜索时，启动搜索。
            // 启动自定义的搜索定时，20S后执行超时处理。
            mHandler.removeCallbacks(discoveryTimeoutPreocess);
            // Removing before posting keeps at most one timeout pending, so a restart begins a
            // fresh 20-second window instead of firing early from an older post.
            mHandler.postDelayed(discoveryTimeoutPreocess, DISCOVER_TIMEOUT);
            WLog.d(TAG, "20s 后timeout。。。");

            // The previous results and the chosen device are cleared before the new search, so the
            // list only holds devices found in this discovery.
            watches.clear(); // 清空以前的数据
            Btdevice = null;
            isSuccess = mBluetoothAdapter.startDiscovery();
        } else {
            Log.w(TAG, "BT is not enabled or is discovering");
            if ((mBluetoothAdapter != null) && !mBluetoothAdapter.isEnabled()) {
                Log.d(TAG, "手机蓝牙 未启用");
            } else if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled()) && (mBluetoothAdapter.isDiscovering())) {
                // 如果正在搜索，停止它
                Log.d(TAG, "如果正在搜索，停止它！");

                // Only discovery is cancelled here. The pending timeout stays queued and still
                // broadcasts ACTION_SEARCH_TIMEOUT when its 20 seconds are up.
                mBluetoothAdapter.cancelDiscovery();
            } else {
                Log.e(TAG, "其它状况。。。");
            }
        }
        return isSuccess;
    }

    /**
     * 注册接收蓝牙搜索的广播
     */
    public void regSearchWatchReceiver() {

        // The filter matches exactly the two actions that searchWatchReceiver dispatches on.
        // startApp calls this once per start, after bluetoothCore exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(searchWatchReceiver, intentFilter);
    }

    private void unregSearchWatchReceiver() {

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. Catching it lets stopApp continue its teardown in that case.
            unregisterReceiver(searchWatchReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans watches in the order they were found and returns the first device whose name equals
     * searchName exactly, or null when none matches. searchName must not be null, because equals
     * is called on it.
     */
    public static BluetoothDevice getWatchByName(String searchName) {
        BluetoothDevice watch = null;
        for (BluetoothDevice ele : watches) {
            if (searchName.equals(ele.getName())) {
                watch = ele;
                break;
            }
        }
        return watch;
    }

    public int getmSceneMode() {
        return mSceneMode;
    }

    public void setmSceneMode(int mSceneMode) {
        this.mSceneMode = mSceneMode;
    }

    /**
     * 用于app代码的启动
     */
    public void startApp() {

        // Only a stopped app may start. Example: a second call within the one second before
        // app_state becomes STARTED sees STARTNG and is only logged.
        if (app_state == APP_STATE_STOPED) {
            app_state = APP_STATE_STARTNG;

            // 停止服务
            stopService(new Intent(this, SmartService.class));
            // Any running SmartService and BaseSever instances are stopped before initialisation
            // begins. stopService on a service that is not running simply returns false.
            stopService(new Intent(this, BaseSever.class));

            // getDefaultAdapter returns null on hardware without Bluetooth. The checks below treat
            // a null adapter as disabled.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // 初始化蓝牙连接
            bluetoothCore = new BluetoothCore(new Handler(), this);

            // Registered after bluetoothCore is created, because the STATE_ON branch of the
            // receiver calls myConnect on it.
            regSearchWatchReceiver();

            // 读取Assets目录下smartapp配置文件,初始化手表服务
            InputStream in = null;
            try {
                in = getResources().getAssets().open("smartapp.xml");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Entries parsed from the asset become the static SmartInfo array, which the loop
            // below turns into database rows.
            SmartInfo = SmartWatchXmlHelper.SmartInfoList(this, in, 0, 0, 100);
            // 手表服务适配数据添加到数据库
            for (int i = 0; i < SmartInfo.length; i++) {
                // Each service gets one row: notify and new-event start at 0, and the enabled
                // state comes from the XML default. These inserts run on every startApp, not only
                // the first one.
                SmartWatchBaseInfo smBaseInfo = new SmartWatchBaseInfo();
                smBaseInfo.setAppTypeId(SmartInfo[i].getAppId());
                smBaseInfo.setAppIsNotify(0);
                smBaseInfo.setAppIsEnable(SmartInfo[i].getAppDefaultIsEnable());
                smBaseInfo.setAppIsNewEvent(0);
                SmartWatchTableHelper.insert(this, smBaseInfo);
            }

            // 增加默认初始化数据
            SmartWatchListInfo smmsg1 = new SmartWatchListInfo("msgID", "msg_msges", "默认短信");
            // Each entry is a feature id, a setting key and a value. Only the message entry starts
            // with a non-empty value. Like the rows above, these are inserted on every start.
            SmartWatchListTableHelper.insert(this, smmsg1);
            SmartWatchListInfo scheduleID1 = new SmartWatchListInfo("scheduleID", "schedule_type", "");
            SmartWatchListTableHelper.insert(this, scheduleID1);
            SmartWatchListInfo weatherID1 = new SmartWatchListInfo("weatherID", "weather_adress", "");
            SmartWatchListTableHelper.insert(this, weatherID1);
            SmartWatchListInfo weatherID2 = new SmartWatchListInfo("weatherID", "weather_update", "");
            SmartWatchListTableHelper.insert(this, weatherID2);
            SmartWatchListInfo weatherID3 = new SmartWatchListInfo("weatherID", "weather_show", "");
            SmartWatchListTableHelper.insert(this, weatherID3);
            SmartWatchListInfo communicateID1 = new SmartWatchListInfo("communicateID", "communicate_connect", "");
            SmartWatchListTableHelper.insert(this, communicateID1);
            SmartWatchListInfo findID1 = new SmartWatchListInfo("findID", "find_lingsheng", "");
            SmartWatchListTableHelper.insert(this, findID1);

            // Enabling happens asynchronously through the user. The state check below sees the
            // adapter as it is before the user responds, and a later STATE_ON reaches the receiver
            // registered above.
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) { // 手机蓝牙未启用，启用它！
                BluetoothUtil.requestEnableBluetooth(mContext);
            }

            WLog.e(TAG, "检测蓝牙是否启用，并同步本地状态变量");
            // A null adapter or STATE_OFF marks Bluetooth disabled, and STATE_ON marks it enabled.
            // TURNING_ON and TURNING_OFF leave the flag at its previous value.
            if (mBluetoothAdapter == null || mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                setLocaleBlueIsEnabled(false);
            } else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                setLocaleBlueIsEnabled(true);
                // Any discovery already running when the app starts is cancelled, so the first
                // startSearchWatch can begin a fresh search.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }

            // 默认时间格式
            SharedPreferences spDatabase = getSharedPreferences(DATABASE, MODE_PRIVATE);
            // The literal "null" is the missing-value marker, so a stored "null" is also replaced.
            // The default RadioButton1 is written only when no format is stored.
            String timeformatid = spDatabase.getString("timeformatid", "null");
            if (timeformatid.equals("null")) {
                SharedPreferences.Editor editorDatabase = spDatabase.edit();
                editorDatabase.putString("timeformatid", "RadioButton1");
                editorDatabase.commit();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Read with a default of true, and true is written back when the result is true. An
            // absent key therefore gets stored as true, while a stored false is left unchanged.
            boolean boolcamera_sound = prefs.getBoolean("preference_camera_sound_enable", true);
            if (boolcamera_sound) {
                SharedPreferences.Editor editorDatabase1 = prefs.edit();
                editorDatabase1.putBoolean("preference_camera_sound_enable", true);
                editorDatabase1.commit();
            }

            // The STARTED state is set one second later on mHandler. During that second stopApp
            // refuses to run, because app_state is still STARTNG.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置状态变量为运行状态
                    app_state = APP_STATE_STARTED;
                }
            }, 1000);

        } else {
            WLog.e(TAG, "want start app, ilgle operate, wrong state");
        }
    }

    /**
     * Raises the stop flags and clears connection state so other components can see that shutdown
     * has begun. stopApp calls it before any teardown.
     */
    private void changeAllFlag() {
        // 通知整个程序停止运行------------
        stopboolmsg = true;
        stopboolwei = true;
        stopboolcommun = true;
        stopboolschedu = true;
        stopboolsystime = true;
        stopboolweather = true;
        stopboolfind = true;
        stopboolphone = true;
        stopboolsmart = true;

        isTrueStop = true;
        isTrueStop2 = true;
        // 自己不连自己
        myconneting = false;

        isTrueStop2 = true;
        ConnectBlueName = "";
    }

    /**
     * 关闭智能手表伴侣——结束程序运行。
     */
    public void stopApp() {

        // Stopping is allowed only from STARTED. Calls during the one-second start window, or a
        // second stopApp during the two-second kill delay (state STOPING), are only logged.
        if (app_state != APP_STATE_STARTED) {
            WLog.e(TAG, "want stop app...ilgle operate, wrong state");

        } else {

            app_state = APP_STATE_STOPING;

            changeAllFlag();

            // The receiver is unregistered before the core is destroyed, so a late STATE_ON
            // broadcast cannot call myConnect on a destroyed core.
            unregSearchWatchReceiver();
            if (bluetoothCore != null) {
                bluetoothCore.destroy();
            }

            // 停止智能手表服务
            stopService(new Intent(this, SmartService.class));
            // Nine service classes are stopped explicitly, and the process kill below ends
            // anything still running in this process.
            stopService(new Intent(this, BaseSever.class));
            stopService(new Intent(this, FindService.class));
            stopService(new Intent(this, SyncTimeService.class));

            stopService(new Intent(this, MsgService.class));
            stopService(new Intent(this, NotificationService.class));
            stopService(new Intent(this, PhoneService.class));
            stopService(new Intent(this, WeatherService.class));

            stopService(new Intent(this, WeiCallService.class));

            // After 2000 ms on the main thread, the notification is removed, app_state returns to
            // STOPED, and the process kills itself. Every static field then starts fresh on the
            // next launch.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 移除通知并结束进程
                    SystemNotificationTool.removeNotification(mContext);

                    app_state = APP_STATE_STOPED;
                    Process.killProcess(Process.myPid());
                }
            }, 2000);

            // The log is closed right away, before the delayed kill runs two seconds later.
            WLog.close();

        }
    }

    /**
     * Logs the old and new value before overwriting, so each Bluetooth on/off transition leaves a
     * trace in the log.
     */
    public static void setLocaleBlueIsEnabled(boolean newVal) {
        WLog.e(TAG, "更改 本地蓝牙禁用／启用 状态 变量 ，新值：" + newVal + ", 旧值：" + localeBluetoothIsEnabled);
        localeBluetoothIsEnabled = newVal;
    }

    public static int getCameraState() {
        return CameraState;
    }

    public static void setCameraState(int cameraState) {
        CameraState = cameraState;
    }

}
