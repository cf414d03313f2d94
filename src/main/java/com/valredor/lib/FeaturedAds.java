/*
 * Fetches a list of promoted-app ads from a server, stores each ad's picture on external storage
 * or in the app's private files, and starts FeaturedActivity to show one. loadFeaturedAds, or its
 * Amazon variant, must run first. It sets the host, calls init, and starts the getAdsInfo worker
 * thread. That thread parses the server list into pAdsInfoList and the button rectangles, tries to
 * show the first ad, then starts downloadAllAds. All state is static and shared between the UI
 * thread and worker threads: the ad list, mCurAdsIndex, the folder path and the visibility flags.
 * Every show needs UserInfo's interstitial setting to allow it and a random weight draw to pass;
 * in-game shows also need a delay since the time stored by recordSystemDate.
 */
package com.valredor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FeaturedAds{
    /**
     * Screen rectangle given in left, top, right, bottom order to the constructor; the two static
     * instances are overwritten from the server's closepos and freepos fields.
     */
    public static class CRect{
        public int top;
        public int left;
        public int right;
        public int bottom;
        public CRect(int l,int t,int r,int b){
            top = t;
            left = l;
            right = r;
            bottom = b;
        }
    };
    
    public static String HostHeadUrl = "";
    protected static final int PictureBuffLen = 30*1024;
    
    protected static Activity mActivity = null;
    /**
     * The initializer reads HostHeadUrl as it is when the class loads, so loadFeaturedAds rebuilds
     * this after setting the host; the package name is appended at request time.
     */
    protected static String ServerUrl = HostHeadUrl+"/w/BasCount/adAll?pd=";
    protected final static long ConnectTime = 4500;
    protected final static String FolderName = "temp";
    
    /**
     * Set only by isStorageExist when storage is mounted; while null, pictures go to the app's
     * private files directory and several methods take their other branch.
     */
    protected static String mFileFolderPath = null;
    protected static String mPackageName = "";
    protected static Random mRandom = new Random();
    /**
     * Index of the ad to display; set before FeaturedActivity starts and clamped into range by
     * getCurAdsInfo.
     */
    protected static int mCurAdsIndex = 0;
    protected static CRect mCloseBtn = new CRect(274, 6, 313, 43);
    protected static CRect mFreeAdsBtn = new CRect(12, 428, 106, 467);
    /**
     * Set by the host app through setFeaturedAdsVisible; only the logo-time shows check it, not
     * showFeaturedAdsInGame.
     */
    protected static boolean mClientVisible = true;
    /**
     * Set by the server: true while entries carry flag "1"; the first entry with any other flag
     * clears it and ends parsing.
     */
    protected static boolean mIsVisible = false;
    /**
     * Chooses which marker getAdsInfo uses to cut the target package name out of freeurl.
     */
    protected static boolean mIsAmazonPlatform = false;
    /**
     * Time of the last recorded show, compared by chkIsAllowShowAds; stays null unless
     * loadFeaturedAds found a network and reached recordSystemDate.
     */
    protected static Calendar mCalendar;
    
    /**
     * One server ad: picture URL and local file name, the promoted app's link and package, and the
     * weight pair used for the random draw (show when nextInt(range) < valid range).
     */
    protected static class CAdsInfo{
        public CAdsInfo(){
            mPictureUrl = "";//pictureurl
            mFreeAdsUrl = "";//freeAdsUrl
            mTargetPackageName = "";
            mFileName = "";
            mAdsShowRange = 0;
            mAdsShowValidRange = 0;
            mAdsShowTime = 0;
            mAdsStartTime = 0;
            mIsDownloading = false;
            mAdsShowCount = 10000000;
        };
        public String mPictureUrl;
        public String mFreeAdsUrl;
        public String mTargetPackageName;
        public String mFileName;
        public int mAdsShowRange;
        public int mAdsShowValidRange;
        public int mAdsShowTime;
        public long mAdsStartTime;
        
        /**
         * Set before a download starts and cleared by downloadAdsPicture only after the file is
         * fully written, so a value still true afterwards marks a failed download.
         */
        public boolean mIsDownloading;
        public int mAdsShowCount;
    };
    /**
     * Null until init; the getAdsInfo thread appends entries while other threads read them.
     */
    protected static ArrayList<CAdsInfo> pAdsInfoList = null;
    /**
     * Holds the most recently derived picture name and is cleared when a download fails.
     */
    protected static String mFileName = "";
    
    /**
     * Must run before anything that uses mActivity; each call replaces the list, which drops ads
     * from earlier loads.
     */
    protected static final void init(Activity activity){
        mActivity = activity;
        mRandom.setSeed(System.nanoTime());
        mPackageName = activity.getApplication().getPackageName();
        pAdsInfoList = new ArrayList<CAdsInfo>();
    }
    
    protected static boolean isNetWorkAvailable(Context context)
    {
         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         // A null active network means there is no connection at all.
         NetworkInfo info = connectivityManager.getActiveNetworkInfo();
         return (info != null && info.isConnected());
    }
    
    public static final void setFeaturedAdsVisible(boolean v){
        mClientVisible = v;
    }
    
    /**
     * Clamps mCurAdsIndex and stores the clamped value back; with 3 ads and index 5 it becomes 2.
     * Returns null when the list is missing or empty.
     */
    public static final CAdsInfo getCurAdsInfo(){
        if(pAdsInfoList == null){
            return null;
        }else{
            if(mCurAdsIndex >= pAdsInfoList.size()){
                mCurAdsIndex = pAdsInfoList.size()-1;
            }
            if(mCurAdsIndex < 0){
                mCurAdsIndex = 0;
            }
            return (pAdsInfoList.size() == 0)?null:pAdsInfoList.get(mCurAdsIndex);
        }
    }
    
    protected static final boolean chkExternalFileIsExist(String filename){
        File file = new File(filename);
        // A zero-length file counts as absent, so an interrupted write that left an empty file is
        // treated as no file.
        return file.exists() && file.length() != 0;
    }
    
    protected static final void deleteFile(String filename){
        File file = new File(filename);
        if(file.exists()){
            file.delete();
        }
    }
    
    /**
     * 检测外部存储设备是否可用，如果可用，则在其中创建文件夹 folder
     * 并记录到 mFileFolderPath
     */
    protected static final boolean isStorageExist(String folder){
         // Sets mFileFolderPath only when storage is mounted and otherwise leaves the old value.
         // The result of mkdirs is not checked, so true only means storage was mounted.
         boolean hasSDCard = false;
         if (Environment.getExternalStorageState().equals(
                 Environment.MEDIA_MOUNTED))
         {
              File sdcardDir =Environment.getExternalStorageDirectory();
              
              mFileFolderPath = sdcardDir.getPath() + "/"+folder; 
              File folderDir = new File(mFileFolderPath);
              if (!folderDir.exists())
              { //若不存在，创建目录
                   folderDir.mkdirs();
              }
              hasSDCard = true;
         }
         
         return hasSDCard;
    }
    
    
    
    protected static final void adOutFlow(String packageName){
        // Passes the count URL for the package to WebConn.connectHost; nothing comes back to the
        // caller.
        WebConn.connectHost(mActivity,HostHeadUrl+"/w/BasCount/adoutflow?pd="+packageName);
    }
    
    protected static final void adInFlow(String packageName){
        WebConn.connectHost(mActivity,HostHeadUrl+"/w/BasCount/adinflow?pd="+packageName);
    }
    
    /**
     * Checks the external folder when it is known; otherwise it tries to open the name in private
     * storage. Any open failure, including a missing file, is logged and gives false.
     */
    public static final boolean chkFileIsExist(String fileName){
        if(mFileFolderPath != null){
            return chkExternalFileIsExist(mFileFolderPath + "/"+fileName);
        }
        
        Context context = mActivity;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            if(fis != null){
                fis.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    protected static final boolean chkApkIsInstalled(String packageName){
        boolean isInstalled = false;  
        PackageManager pManager = mActivity.getPackageManager() ;
        // Linear scan over every installed package with an exact name match.
        List<PackageInfo> packageInfo = pManager.getInstalledPackages(0); 
        for(int i=0; i< packageInfo.size();i++){
            PackageInfo pinfo = packageInfo.get(i);
            if(pinfo.packageName.equals(packageName)){
                isInstalled = true;
                break ;
            }
        }
        
        return isInstalled;
    }
    
    /**
     * Streams urlAddr into picName, then clears the entry's download flag. For entry 0 only, it
     * makes one weighted draw to decide whether to show that ad right away. picName is a full path
     * when the external folder exists and a bare name for openFileOutput otherwise. On any
     * exception the flag stays set, so downloadAllAds deletes the partial file.
     */
    protected static final void downloadAdsPicture(String urlAddr,String picName,final int index){
        OutputStream output = null;
        InputStream in = null;
        try {  
            URL url=new URL(urlAddr);
            File pictureFile = new File(picName);
            if(mFileFolderPath == null)
                output = mActivity.openFileOutput(picName, Activity.MODE_WORLD_READABLE);
            else
                output = new FileOutputStream(pictureFile);
            
            url.openConnection(); 
            in=url.openStream();
            
            byte[] buff = new byte[PictureBuffLen];
            int len = PictureBuffLen-1;
            while ((len = in.read(buff)) != -1) {

                // Short reads are copied into an exact-size array so that only the bytes read are
                // written; a 10,000-byte read writes 10,000 bytes, not the full 30 KB buffer.
                if(len < PictureBuffLen){
                    byte[] buff_ = new byte[len];
                    System.arraycopy(buff, 0, buff_, 0,len);
                    output.write(buff_);
                    
                }
                else 
                    output.write(buff);
            }
            buff = null;
            
            Log.d("TAG", " c ");
            output.flush();
            in.close();
            output.close();
            
            // index comes from downloadAllAds' loop, so it names the entry whose picture was just
            // written.
            CAdsInfo adsInfo = pAdsInfoList.get(index);
            if(adsInfo != null){
                adsInfo.mIsDownloading = false;
                //第一条广告下载完成后，按权值决定是否立即显示
                if(index == 0){
                    // Draw in [0, range): with art "100,30,…" the ad shows on about 30 of every
                    // 100 draws.
                    int showRange = mRandom.nextInt(adsInfo.mAdsShowRange)%adsInfo.mAdsShowRange;
                    if(showRange < adsInfo.mAdsShowValidRange && mClientVisible){
                        showFeaturedAdsInLogo(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFileName = "";
        } finally {
            // Covers streams left open when an exception skipped the closes above; errors while
            // closing are ignored.
            try { if(in != null) in.close(); } catch (Exception e) { }
            try { if(output != null) output.close(); } catch (Exception e) { }
        }
    }
    
    
    /**
     * Starts one background pass that downloads every picture not yet decodable and not already in
     * progress.
     */
    protected static final void downloadAllAds(){
        if(pAdsInfoList == null || pAdsInfoList.size() == 0){
            return;
        }
        Thread t = new Thread(){
            public void run(){
                // one pass at a time, so that two passes never write the same picture at once
                synchronized(FeaturedAds.class){
                    for(int i=0;i<pAdsInfoList.size();i++){
                        CAdsInfo adsInfo = pAdsInfoList.get(i);
                        // chkPicValid returns true when decoding throws, so only a picture that
                        // decodes to null, missing or not an image, is fetched.
                        if(adsInfo != null && !chkPicValid(adsInfo.mFileName) && !adsInfo.mIsDownloading){
                            adsInfo.mIsDownloading = true;
                            downloadAdsPicture(adsInfo.mPictureUrl, adsInfo.mFileName,i);
                            if(adsInfo.mIsDownloading){
                                // the download failed: drop its partial file so that a later pass fetches it again
                                adsInfo.mIsDownloading = false;
                                deleteFile(picturePath(adsInfo.mFileName));
                            }
                        }
                    }
                }
            }
        }; 
        t.setName("loading");
        t.start();
    }
    
    protected static void recordSystemDate(){
        // Stamps the current time as the last show; chkIsAllowShowAds measures the delay from this
        // value.
        mCalendar = Calendar.getInstance();
    }
    
    
    public static final void loadFeaturedAds(Activity activity,String hosturl){
        HostHeadUrl = "http://"+hosturl;
        ServerUrl = HostHeadUrl + "/w/BasCount/adAll?pd=";
        
        init(activity);
        if(!isNetWorkAvailable(activity)){
            Log.d("TAG", "net error!");
            UserInfo.initAdmobAdDefault();
            return;
        }else{
            isStorageExist(FolderName);
            recordSystemDate();
            getAdsInfo();
        }
    }
    
    public static final void loadFeaturedAdsAmazon(Activity activity,String hosturl){
        // Set before loading so that getAdsInfo reads the package name after "?p=" rather than
        // "id=".
        mIsAmazonPlatform = true;
        loadFeaturedAds(activity, hosturl);
    }
    
    protected static final void getAdsInfo(){
        // Runs off the UI thread. The list request is retried once, and if both attempts fail only
        // the UserInfo fallback runs.
        Thread t = new Thread(){
            public void run(){
                List<Map> list = (List<Map>)HttpClient.doRequest2Object(ServerUrl+mPackageName);
                if(list == null){
                    //如果失败，再尝试一次
                    list = (List<Map>)HttpClient.doRequest2Object(ServerUrl+mPackageName);
                    if(list == null){
                        UserInfo.initAdmobAdDefault();
                        return;
                    }
                    
                }
                // Entries whose "v" is above this device level are skipped.
                int apiLevel = Integer.parseInt(Build.VERSION.SDK);
                try {
                    String serverCtrlInfo;
                    for(int i=0;i<list.size();i++){
                        Map<String,String> map = list.get(i);
                        
                        // Only entry 0's "info" goes to parseCommand, whatever its flag. The first
                        // entry without flag "1" ends the loop, so later entries are never read.
                        if("1".equals(map.get("flag"))){
                            mIsVisible = true;
                            if(i == 0){
                                serverCtrlInfo = map.get("info");
                                if (null != serverCtrlInfo) {
                                    UserInfo.parseCommand(serverCtrlInfo);
                                }
                            }
                        }else{
                            mIsVisible = false;
                            if(i==0){
                                serverCtrlInfo = map.get("info");
                                if (null != serverCtrlInfo) {
                                    UserInfo.parseCommand(serverCtrlInfo);
                                }
                            }
                            break;
                        }
                        
                        int curApiLevel = Integer.parseInt(map.get("v"));
                        if(curApiLevel <= apiLevel){
                            String freeUrl = map.get("freeurl");
                            String targetPackageName;
                            if(!mIsAmazonPlatform)
                                targetPackageName = freeUrl.substring(freeUrl.lastIndexOf("id=")+3);
                            else
                                targetPackageName = freeUrl.substring(freeUrl.lastIndexOf("?p=")+3);
                            // Ads for apps already installed are left out, and then the button
                            // positions below are not read from that entry.
                            if(!chkApkIsInstalled(targetPackageName)){
                                CAdsInfo adsInfo = new CAdsInfo();
                                adsInfo.mFreeAdsUrl = freeUrl;
                                adsInfo.mTargetPackageName = targetPackageName;
                                    adsInfo.mPictureUrl = map.get("adurl");
                                    // Last URL segment with everything from its first dot replaced
                                    // by ".pkg": ".../banner.v2.png" gives "banner.pkg".
                                    mFileName = adsInfo.mPictureUrl.substring(adsInfo.mPictureUrl.lastIndexOf("/")+1);
                                    if(mFileName.indexOf('.') >= 0)
                                        mFileName = mFileName.substring(0,mFileName.indexOf('.'));
                                    mFileName = mFileName+".pkg";
                                    if(mFileFolderPath != null)
                                        adsInfo.mFileName = mFileFolderPath+"/"+mFileName;
                                    else 
                                        adsInfo.mFileName = mFileName;
                                    //广告管理命令，A,B,C
                                    //A：广告的总权值
                                    //B：显示的权值下限
                                    //C：停留的时间
                                    String[] showArray;
                                    // "art" is "A,B,C", read into range, valid range and stay
                                    // time, e.g. "100,30,5".
                                    String art = map.get("art");
                                    showArray = art.split(",");
                                    adsInfo.mAdsShowRange = Integer.parseInt(showArray[0]);
                                    adsInfo.mAdsShowValidRange = Integer.parseInt(showArray[1]);
                                    adsInfo.mAdsShowTime = Integer.parseInt(showArray[2]);
                                    
                                    mCurAdsIndex = 0;
                                    pAdsInfoList.add(adsInfo);
                                
                                String[] btnPos;
                                // "left,top,right,bottom"; every added ad overwrites the shared
                                // rectangles, so the last added entry's positions win.
                                String posInfo = map.get("closepos");
                                btnPos = posInfo.split(",");
                                mCloseBtn.left = Integer.parseInt(btnPos[0]);
                                mCloseBtn.top = Integer.parseInt(btnPos[1]);
                                mCloseBtn.right = Integer.parseInt(btnPos[2]);
                                mCloseBtn.bottom = Integer.parseInt(btnPos[3]);
                                
                                posInfo = map.get("freepos");
                                btnPos = posInfo.split(",");
                                mFreeAdsBtn.left = Integer.parseInt(btnPos[0]);
                                mFreeAdsBtn.top = Integer.parseInt(btnPos[1]);
                                mFreeAdsBtn.right = Integer.parseInt(btnPos[2]);
                                mFreeAdsBtn.bottom = Integer.parseInt(btnPos[3]);
                            }
                        }

                        
                    }
                    // Tries ad 0 first; a missing picture sends it to downloadAllAds. A missing
                    // key or bad number anywhere lands in the catch, which keeps the ads added so
                    // far and still runs the fallback.
                    showFeaturedAdsInLogo(0);
                    downloadAllAds();
                    //作为次要的广告商，允许在初始化完pkg广告之后，进行admob广告信息的初始化
                    UserInfo.initAdmobAdDefault();
                } catch (Exception e) {
                    e.printStackTrace();
                    UserInfo.initAdmobAdDefault();
                }
            }
        };
        t.start();
    }
    
    
    
    
    /** Where a downloaded picture lies: the external folder's path, else in the app's files. */
    protected static String picturePath(String fileName){
        // External-folder names are already full paths, as getAdsInfo builds them.
        if(mFileFolderPath != null)
            return fileName;
        return mActivity.getFilesDir().getAbsolutePath()+"/"+fileName;
    }
    
    protected static boolean chkPicValid(String fileName){
        try {
            // Decodes the whole file as a check. Null gives false, while an exception is logged
            // and still counts as valid.
            Bitmap bm = BitmapFactory.decodeFile(picturePath(fileName));
            if(bm == null){
                return false;
            }
            else{
                bm.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return true;
    }
    
    /**
     * Runs only when UserInfo enables the logo slot and the server turned ads on. A valid picture
     * gets one weighted draw; a missing one starts downloadAllAds, and downloadAdsPicture makes
     * the draw again when picture 0 arrives.
     */
    protected static void showFeaturedAdsInLogo(int index){
        try {
            if (!UserInfo.isStatusOfHomeInterstitialAd(UserInfo.InterstitialAdShowInLogo)) {
                return;
            }
            
            if (mIsVisible && pAdsInfoList != null && pAdsInfoList.size() != 0)
            {
                if(index >= pAdsInfoList.size()){
                    index = pAdsInfoList.size()-1;
                }
                if(index <0) index= 0;
                CAdsInfo adsInfo = pAdsInfoList.get(index);
                if(adsInfo != null){
                    
                    if(chkPicValid(adsInfo.mFileName)){
                        int showRange = mRandom.nextInt(adsInfo.mAdsShowRange)%adsInfo.mAdsShowRange;
                        
                        if(showRange < adsInfo.mAdsShowValidRange && mClientVisible){
                            mCurAdsIndex = 0;
                            Intent intent = new Intent(mActivity, FeaturedActivity.class);
                            mActivity.startActivity(intent);
                        }
                        
                    }
                    else{
                        downloadAllAds();
                        
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }
    
    /**
    * Checks if it is allowed to show ads
    * @return true if the ad type is enabled and its show delay has passed since the last record
    */
   protected static boolean chkIsAllowShowAds(int passPropsIndex) {
       // Any change of year, month, day or hour since mCalendar allows a show. Within the same
       // hour the gap in seconds is compared with UserInfo's delay: 10:05:20 to 10:07:00 gives
       // 2*60 - 20 = 100 s.
       boolean ret = false;

       if (UserInfo.isStatusOfHomeInterstitialAd(passPropsIndex)) {
           Calendar c = Calendar.getInstance();
           if (c.get(Calendar.YEAR) != mCalendar.get(Calendar.YEAR)) {
               ret = true;
           } else if (c.get(Calendar.MONTH) != mCalendar.get(Calendar.MONTH)) {
               ret = true;
           } else if (c.get(Calendar.DAY_OF_MONTH) != mCalendar.get(Calendar.DAY_OF_MONTH)) {
               ret = true;
           } else if (c.get(Calendar.HOUR_OF_DAY) != mCalendar.get(Calendar.HOUR_OF_DAY)) {
               ret = true;
           } else {
               long disTime = (c.get(Calendar.MINUTE) - mCalendar.get(Calendar.MINUTE)) * 60;
               disTime += (c.get(Calendar.SECOND) - mCalendar.get(Calendar.SECOND));

               disTime = Math.abs(disTime);
               if (disTime >= UserInfo.getShowDelayOfHomeInterstialAd(passPropsIndex)) {
                   ret = true;
               }
           }
       }

       return ret;
   }
	
	
	
    /**
     * Needs a remaining count above 0 and an elapsed delay, and stamps the time before choosing,
     * so a failed draw also restarts the delay. From a random start it walks the list in a circle
     * to the first ad whose picture decodes; with 4 ads starting at 2 it checks 2, 3, 0, 1. That
     * one ad gets a single weighted draw, and the search stops either way.
     */
    protected static void showFeaturedAdsInGame(int passPropsIndex){
        int amountOfShow = UserInfo.getTotalOfHomeInterstialAd(passPropsIndex);
        if (amountOfShow > 0 && chkIsAllowShowAds(passPropsIndex) && pAdsInfoList != null) {
            recordSystemDate();
        
            int totalViews = pAdsInfoList.size();
            if(totalViews !=0){
                int i;
                int index = Math.abs(mRandom.nextInt(totalViews))%totalViews;
                if(index < 0){
                    index= 0;
                }else if(index >= pAdsInfoList.size()){
                    index = pAdsInfoList.size() -1;
                }
                
                //从随机位置开始，查找第一条图片已下载的广告
                int indexBack = index;
                CAdsInfo adsInfo;
                while(true){
                    adsInfo = pAdsInfoList.get(index);
                    if(adsInfo!= null){
                        if (chkPicValid(adsInfo.mFileName)){
                            int showRange = mRandom.nextInt(adsInfo.mAdsShowRange)%adsInfo.mAdsShowRange;
                            if (showRange < adsInfo.mAdsShowValidRange) {
                                mCurAdsIndex = index;

                                // Each show uses up one of the remaining in-game shows stored by
                                // UserInfo.
                                UserInfo.setTotalOfHomeInterstialAd(passPropsIndex,amountOfShow-1);
                                Intent intent = new Intent(mActivity, FeaturedActivity.class);
                                mActivity.startActivity(intent);
                            } 
                            break;
                        }
                    }
                    index ++ ;
                    index = index % totalViews;
                    if(index == indexBack)
                    {
                        break;
                    }
                }
            }
        }
    }
    /**
     * Public in-game entry point; exceptions are logged rather than passed to the caller.
     */
    public static void showFeaturedAdsInGame(){
        try {
            showFeaturedAdsInGame(UserInfo.InterstitialAdShowInGame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
