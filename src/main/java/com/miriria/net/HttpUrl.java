/*
 * Holds the endpoint addresses the client calls as string constants, built once when the class
 * loads. Most are the app server prefix BaseUrl plus a path, so HostUrl moves them all together,
 * while UPLOAD, the map search addresses and WeatherUrl have bases of their own.
 * System.getProperty is read only during class initialisation, so a property set after the first
 * use of HttpUrl changes nothing.
 */
package com.miriria.net;

/**
 * 给出一些网络链接常量
 */
public class HttpUrl {

	// Each outside address takes its base from a system property; the default is the given address.
	public static final String HostUrl = System.getProperty("wcity.host", "http://203.0.113.1/wcity/");
	public static final String BaseUrl = HostUrl + "app/";
	public static final String SMS_Url = BaseUrl + "getCode";
	/**
	 * Read from its own property and not built on HostUrl, so changing wcity.host leaves the
	 * upload address where it was.
	 */
	public static final String UPLOAD = System.getProperty("wcity.upload", "http://203.0.113.1:8080/wcity/app/file/upload");
	/**
	 * Must end in "/" because the geosearch paths further down are appended to it directly.
	 */
	public static final String LbsUrl = System.getProperty("lbs.host", "http://api.map.baidu.com/");
	/**
	 * Keeps its trailing "/" so a path can be appended directly; no other constant in this class
	 * builds on it.
	 */
	public static final String WeatherUrl = System.getProperty("weather.host", "https://route.showapi.com/");
	public static final String LOGIN_Url = BaseUrl + "login";
	public static final String REGISTER_Url = BaseUrl + "register";
	public static final String HOME_BANNER_Url = BaseUrl + "banner/findBanner";
	public static final String NEWTOKEN_Url = BaseUrl + "user/getNewToken";
	/**
	 * Addresses with the "user/" segment form a sub-tree of the app server, here
	 * ".../wcity/app/user/personalCenter".
	 */
	public static final String PERSONALCENTER_Url = BaseUrl
			+ "user/personalCenter";
	public static final String CHANGEUSERINFO_Url = BaseUrl
			+ "user/changeUserMessage";
	public static final String FEEDBACK_Url = BaseUrl + "user/addUserFeedback";
	public static final String LOGOUT_Url = BaseUrl + "user/logout";
	public static final String WATERANDELECTRICITY = BaseUrl
			+ "waterAndElectricity";
	public static final String SHOWBIDDING = BaseUrl + "showBidding";
	public static final String VOLUNTEERSERVICE = BaseUrl
			+ "volunteerService";
	public static final String TRAVELNAVIGATION = BaseUrl
			+ "travelNavigation";
	public static final String THECOURTPUBLIC = BaseUrl + "theCourtPublic";
	public static final String COLLEGENTRANCEEXAM = BaseUrl
			+ "collegeEntranceExam";
	public static final String CONSTRUCTOFTHETEST = BaseUrl
			+ "constructOftheTest";

	public static final String FINDQUZHOUBUS = BaseUrl + "findquzhouBus";
	/**
	 * The constant name and its path differ: this resolves to ".../app/findBusRoute".
	 */
	public static final String FINDBUSLOCATION = BaseUrl + "findBusRoute";
	public static final String FINDBUSBYSTATION = BaseUrl
			+ "findRouteByStation";
	public static final String FINDBUSSTATION = BaseUrl + "findBusStation";
	public static final String FINDBUSROUTEBYTEXT = BaseUrl
			+ "findBusRouteByText";
	public static final String CHECKACTIVITY = BaseUrl+"user/checkActivity";
	
	
	public static final String FINDEXITANDENTRY = BaseUrl
			+ "findExitAndEntry";
	public static final String FINDSTARTPAGE = BaseUrl + "findStartpage";
	public static final String FINDBREAKRULE = BaseUrl + "findBreakRule";
	public static final String FINDGREENWAYLIST = BaseUrl
			+ "findGreenwayList";
	public static final String FINDDOMESTICFLIGHT = BaseUrl
			+ "findDomesticFlight";
	public static final String FINDDATASUPPORTS = BaseUrl + "findDataSupports";
	public static final String FINDHIGHSPEEDBLOCK = BaseUrl
			+ "findHighSpeedBlock";
	public static final String FINDTHEDRIVERSCORE = BaseUrl
			+ "findtheDriverScore";
	public static final String FINDBUSTICKET = BaseUrl + "findBusTicket";
	public static final String FINDAIRDETAIL = BaseUrl + "findAirDetail";
	public static final String FINDAIRSTATION = BaseUrl + "findAirStation";
	public static final String FINDBUSGPS = BaseUrl + "findBusGps";
	public static final String FINDGOVAFFAIRS = BaseUrl + "findGovAffairs";
	public static final String FINDSMONIWATER = BaseUrl + "findSmoniwater";
	public static final String FINDSMONIGASS = BaseUrl + "findSmonigass";
	public static final String FINDTYPHOONINFO = BaseUrl + "findTyphoonInfo";
	/**
	 * Resolves to the path "findSurfacewtsite", the stem that the detail address below extends
	 * with "detail".
	 */
	public static final String FINDSURFACEWTSUTE = BaseUrl
			+ "findSurfacewtsite";
	public static final String FINDSURFACEWTSITEDETAIL = BaseUrl
			+ "findSurfacewtsitedetail";

	// 招标
	public static final String GETBIDDBYUNID = BaseUrl + "getBiddByUnid";
	public static final String GETOFFERPROJBYUSERID = BaseUrl
			+ "getOfferProjByUserId";
	public static final String GETPROJECTINFOBYUSERID = BaseUrl
			+ "getProjectInfoByUserId";
	public static final String GETALLBIDDBYUSERID = BaseUrl
			+ "getAllBiddByUserId";
	public static final String AGENTLOGIN = BaseUrl + "agentLogin";
	public static final String BASICINFO = BaseUrl
			+ "getBasicInfoOfAgencyByUserId";
	public static final String ALLBUSINESS = BaseUrl
			+ "getAllBusinessByUserId";
	public static final String DETAILEINFO = BaseUrl
			+ "getDetailInfoOfAgencyByUserId";

	// 互动交流
	public static final String COMMUNICATION_TYPE = BaseUrl
			+ "hd/findFeedbackType";
	public static final String COMMUNICATION_MAIN = BaseUrl
			+ "hd/findAllFeedback";
	public static final String COMMUNICATION_RELY = BaseUrl
			+ "hd/findAllComment";
	/**
	 * From here through ADDINFORM_REPORT the paths sit under "app/user/hd/", unlike the three
	 * above, which sit directly under "app/hd/".
	 */
	public static final String COMMUNICATION_PUBLISH = BaseUrl
			+ "user/hd/findMyFeedback";
	public static final String COMMUNICATION_COMMENT = BaseUrl
			+ "user/hd/addFeedbackComment";
	public static final String COMMUNICATION_ZAN = BaseUrl + "user/hd/addPraise";
	public static final String COMMUNICATION_MESSAGE = BaseUrl
			+ "user/hd/addFeedback";
	public static final String COMM_MYMESSAGE = BaseUrl
			+ "user/hd/findMyMessage";
	public static final String ADDINFORM_REPORT = BaseUrl
			+ "user/hd/addInform";
	/**
	 * These three addresses go straight under BaseUrl, without the "hd/" segment.
	 */
	public static final String FINDMESSAGELIST = BaseUrl + "findMessageList";
	public static final String FINDNEWCHILDNAME = BaseUrl + "findnewChildName";
	public static final String HTTP_BIKEDETAIL = BaseUrl + "findBikeNet";

	// 体育
	public static final String ADDSPORTRECORD = BaseUrl
			+ "user/addSportRecord";
	public static final String FINDSPORTRECORD = BaseUrl
			+ "user/findSportRecord";
	public static final String FINDSPORTRANK = BaseUrl + "user/findSportRank";

	// 百度地图周边检索
	public static final String HTTP_PEOPLESERVICE_URL = LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=82919";
	/**
	 * Like the address above, this goes to the map search host, not the app server; ak and
	 * geotable_id are already in the query string, so any further parameter has to be appended
	 * with "&".
	 */
	public static final String HTTP_CARPORT_URL = LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_AK&geotable_id=82928";
	/**
	 * Sits among the map search addresses but is built on BaseUrl, so it reaches the app server.
	 */
	public static final String HTTP_CARPORTDETAIL = BaseUrl + "getCarStop";
	/**
	 * Carries a different ak value from the two map search addresses above, plus its own
	 * geotable_id.
	 */
	public static final String HTTP_NEARBYBIKELIST = LbsUrl + "geosearch/v3/nearby?ak=YOUR_BAIDU_BIKE_AK&geotable_id=137000";

	// 社保
	public static final String SOCIAL_QUERY = BaseUrl
			+ "user/ssf/ssfAccountLogin";
	/**
	 * This group shares the "user/ssf/" prefix; with the default host the record query becomes
	 * ".../wcity/app/user/ssf/findSsfRecord".
	 */
	public static final String SOCIAL_RECORD = BaseUrl
			+ "user/ssf/findSsfRecord";
	public static final String SOCIAL_WUXIAN = BaseUrl
			+ "user/ssf/findSsfMessage";
	public static final String SOCIAL_QUERY_MONTH = BaseUrl
			+ "user/ssf/findSsfDetail";
	public static final String SOCIAL_UNBIND = BaseUrl
			+ "user/ssf/ssfReleaseBound";
	/**
	 * Placed in this group but directly under "user/", without the "ssf/" segment.
	 */
	public static final String CHANGEINVITATIONCODE = BaseUrl
			+ "user/changeInvitationCode";

	// 公积金
	public static final String PROVIDENT_BASE = BaseUrl
			+ "user/prf/findPrfbasicMessage";
	/**
	 * Every address in this group shares the "user/prf/" prefix.
	 */
	public static final String PROVIDENT_BIND = BaseUrl
			+ "user/prf/prfAccountLogin"; // 登录
	public static final String PROVIDENT_REGISTER = BaseUrl
			+ "user/prf/registerPrfAccount";// 注册
	public static final String PROVIDENT_FINDPSW = BaseUrl
			+ "user/prf/resetPrfPassword";
	public static final String PROVIDENT_RECORD = BaseUrl
			+ "user/prf/findPrfRecord";
	public static final String PROVIDENT_QUERY_YEAR = BaseUrl
			+ "user/prf/findPrfCreditRecord";
	public static final String PROVIDENT_UNBIND = BaseUrl
			+ "user/prf/prfReleaseBound";

}
