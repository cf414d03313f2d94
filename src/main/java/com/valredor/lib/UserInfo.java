/*
 * Holds the app's ad settings as static state shared by the whole process: a banner flag,
 * interstitial slots of two kinds ("home" and "third") with per-slot enabled flags, show counts
 * and delays, a third-party interstitial type, and a featured-picture extension. parseCommand
 * fills these from a compact text command, and the getters expose them to callers. The init
 * methods read the same state and report through the registered AdsCtrl callback, so parseCommand
 * and setcAdsCtrlInterface should run before them.
 */
package com.valredor.lib;

public class UserInfo {
	
	// 广告方式(枚举常数)
	public final static int InterstitialAdShowInLogo = 0;
	public final static int InterstitialAdShowInGame = 1; 
	
	protected final static int AdmobBannerMediationCtrl = 6;
	protected final static int AdmobInterstitialMediationCtrl = 7;
	
	protected final static int HomeInterstitialAd1 = 0;
	protected final static int HomeInterstitialAd2 = 2;
	
	protected final static int ThirdInterstitialAd1 = 1;
	protected final static int ThirdInterstitialAd2 = 3;
	
	protected final static int AssignFeaturedAdsPictureSize = 4;
	
	/**
	 * Receives the callbacks from initAdmobBannerDefault and initAdmobInterstitialDefault; while
	 * it is null the banner method returns early and the interstitial method makes no call.
	 */
	private static AdsCtrl cAdsCtrlInterface = null;

	// BANNER
	private static boolean bStatusOfAdmobBannerAd = true;
	// 插页式广告类型
	private static int mThirdInterstitialType = 1;
	/**
	 * Set only by command id 4 in parseCommand, which stores the raw second field.
	 */
	private static String  cFeaturedAdsPictureExtension = "";
	
	/**
	 * Status arrays have 20 slots while the count and delay arrays have 25, so a pos of 20 to 24
	 * works for counts and delays but throws ArrayIndexOutOfBoundsException for status. By default
	 * only home slot 0 is enabled.
	 */
	private static boolean[] bStatusOfHomeInterstitialAd = { 
		true , false , false , false ,
		false , false , false , false ,
		false , false , false , false ,
		false , false , false , false ,
		false , false , false , false
 	};
	
	private static int[] mTotalCountOfHomeInterstitialAd = { 
		1000000 , 1 , 1 , 1 , 
		1 , 1 , 1 , 1, 
		1 , 1 , 1 , 1 , 
		1 , 1 , 1 , 1, 
		1 , 1 , 1 , 1 , 
		1 , 1 , 1 , 1, 
		1
	};
	
	private static int[] mShowDelayOfHomeInterstitialAd = { 
		0, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480
	};
	
	/**
	 * All third slots start disabled with counts of 0, so initAdmobInterstitialDefault makes no
	 * callback until parseCommand enables a slot.
	 */
	private static boolean[] bStatusOfThirdInterstitialAd = { 
		false , false , false , false ,
		false , false , false , false ,
		false , false , false , false ,
		false , false , false , false ,
		false , false , false , false
 	};
	
	private static int[] mTotalCountOfThirdInterstitialAd = { 
		0 , 0 , 0 , 0 , 0 , 
		0 , 0 , 0 , 0 , 0 ,
		0 , 0 , 0 , 0 , 0 ,
		0 , 0 , 0 , 0 , 0 ,
		0 , 0 , 0 , 0 , 0
	};
	
	private static int[] mShowDelayOfThirdInterstitialAd = { 
		0, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480, 480, 480, 480,
		480
	};
	
	
	
	public static AdsCtrl getcAdsCtrlInterface() {
		return cAdsCtrlInterface;
	}

	public static void setcAdsCtrlInterface(AdsCtrl cAdsCtrlInterface) {
		UserInfo.cAdsCtrlInterface = cAdsCtrlInterface;
	}

	/**
	 * Reads slot 0 only, the slot that command id 0 sets.
	 */
	public static boolean isbStatusOfHomeInterstitialAd()
	{
		return bStatusOfHomeInterstitialAd[0];
	}

	public static boolean isStatusOfHomeInterstitialAd(int pos)
	{
		return bStatusOfHomeInterstitialAd[pos];
	}
	
	public static void setStatusOfHomeInterstitialAd(int pos, boolean status)
	{
		bStatusOfHomeInterstitialAd[pos] = status;
	}

	public static boolean isbStatusOfThirdInterstitialAd()
	{
		return bStatusOfThirdInterstitialAd[0];
	}

	public static boolean isStatusOfThirdInterstitialAd(int pos)
	{
		return bStatusOfThirdInterstitialAd[pos];
	}
	
	public static void setStatusOfThirdInterstitialAd(int pos, boolean status)
	{
		bStatusOfThirdInterstitialAd[pos] = status;
	}
	
	public static boolean isbStatusOfAdmobBannerAd() {
		return bStatusOfAdmobBannerAd;
	}

	public static void setbStatusOfAdmobBannerAd(boolean bStatusOfAdmobBannerAd) {
		UserInfo.bStatusOfAdmobBannerAd = bStatusOfAdmobBannerAd;
	}

	public static int getTotalOfHomeInterstialAd(int pos) {
		return mTotalCountOfHomeInterstitialAd[pos];
	}

	/**
	 * Negative values are clamped to 0, so passing -3 stores 0.
	 */
	public static void setTotalOfHomeInterstialAd(int pos, int mTotalCountOfHomeInterstialAd) {
		 UserInfo.mTotalCountOfHomeInterstitialAd[pos] = mTotalCountOfHomeInterstialAd;
		 if ( UserInfo.mTotalCountOfHomeInterstitialAd[pos] <= 0 )
		 	 UserInfo.mTotalCountOfHomeInterstitialAd[pos] = 0;
	}

	public static int getTotalOfThirdInterstialAd(int pos) {
		return mTotalCountOfThirdInterstitialAd[pos];
	}

	public static void setTotalOfThirdInterstialAd(int pos, int mTotalCountOfThirdInterstialAd) {
		 UserInfo.mTotalCountOfThirdInterstitialAd[pos] = mTotalCountOfThirdInterstialAd;
		 if ( UserInfo.mTotalCountOfThirdInterstitialAd[pos] <= 0 )
		 	 UserInfo.mTotalCountOfThirdInterstitialAd[pos] = 0;
	}
	
	public static int getShowDelayOfHomeInterstialAd(int pos) {
		return mShowDelayOfHomeInterstitialAd[pos];
	}
	
	protected static void setShowDelayOfHomeInterstialAd(int pos, int mShowDelayOfHomeInterstialAd) {
		 UserInfo.mShowDelayOfHomeInterstitialAd[pos] = mShowDelayOfHomeInterstialAd;
	}

	public static int getShowDelayOfThirdInterstialAd(int pos) {
		return mShowDelayOfThirdInterstitialAd[pos];
	}
	
	protected static void setShowDelayOfThirdInterstialAd(int pos, int mShowDelayOfThirdInterstialAd) {
		 UserInfo.mShowDelayOfThirdInterstitialAd[pos] = mShowDelayOfThirdInterstialAd;
	}	

	public static String getFeaturedAdsPictureExtension() {
		return cFeaturedAdsPictureExtension;
	}
	
	public static void initAdmobAdDefault()
	{
		initAdmobBannerDefault();
		initAdmobInterstitialDefault();
	}
	
	public static void initAdmobBannerDefault()
	{
		if ( cAdsCtrlInterface == null )
			return ;
		
		if ( bStatusOfAdmobBannerAd == true )
 			cAdsCtrlInterface.onFailedToReceiveBannerAd();
	}

	/**
	 * The loop stops at the first enabled slot, so the callback fires at most once and passes the
	 * current mThirdInterstitialType; it also stops there when no callback is registered.
	 */
	public static void initAdmobInterstitialDefault()
	{
		for ( boolean b : bStatusOfThirdInterstitialAd )
		{
			if ( b == false )
				continue ;
			
			if ( cAdsCtrlInterface != null )
				cAdsCtrlInterface.onFailedToReceiveInterstitialAd(mThirdInterstitialType);
			break ; 
		}
	}

	/**
	 * Commands are separated by ';' and fields by ','; the first field is the command id. For
	 * example "2,1,300,5;4,x" enables home slot 1 with delay 300 and count 5, then sets the
	 * extension to "x". Unknown ids are ignored.
	 */
	public static void parseCommand(String cmd)
	{
		int length = cmd.length();
		if ( length == 0 )
			return ;
		
		String[] this_cmds = cmd.split(";");
		
		if ( this_cmds == null )
			return ;
		
		int cnt   = this_cmds.length;
		for ( int i = 0 ; i < cnt ; i ++ )
		{
			String scmd = this_cmds[i];
			String[] this_para = scmd.split(",");
			if ( this_para == null )
				continue ;

			// Parse errors are not caught: a non-numeric field throws NumberFormatException and a
			// missing field throws ArrayIndexOutOfBoundsException, so earlier commands stay
			// applied and later ones are skipped.
			final int cmd_int = Integer.parseInt(this_para[0]);
			switch ( cmd_int )
			{
				case HomeInterstitialAd1:
					// Only the value 1 enables the slot; any other integer disables it.
					setStatusOfHomeInterstitialAd(0, Integer.parseInt(this_para[1]) == 1);
					break ;
				// Id 2 writes home slot 1 with fields status, delay and count; id 3 does the same
				// for third slot 1, with an optional fifth field that replaces the interstitial
				// type.
				case HomeInterstitialAd2:
				{
					setStatusOfHomeInterstitialAd(1, Integer.parseInt(this_para[1]) == 1);
					setShowDelayOfHomeInterstialAd(1, Integer.parseInt(this_para[2]));
					setTotalOfHomeInterstialAd(1, Integer.parseInt(this_para[3]));
				} 
				break ; 
				case ThirdInterstitialAd1:
				{
					setStatusOfThirdInterstitialAd(0, Integer.parseInt(this_para[1]) == 1);
					// The count is always set to 1 here, whatever the command carries.
					setTotalOfThirdInterstialAd(0, 1);
				}
				break;
				case ThirdInterstitialAd2:
				{
					setStatusOfThirdInterstitialAd(1, Integer.parseInt(this_para[1]) == 1);
					setShowDelayOfThirdInterstialAd(1, Integer.parseInt(this_para[2])) ;
					setTotalOfThirdInterstialAd(1, Integer.parseInt(this_para[3]));
					if ( this_para.length > 4 )
						mThirdInterstitialType = Integer.parseInt(this_para[4]);
				}
				break;
				case AssignFeaturedAdsPictureSize:
				{
					cFeaturedAdsPictureExtension = this_para[1];
				}
				break;
			}
		}
		
		this_cmds  = null;
	}
}
