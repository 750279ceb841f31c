/*
 * Builds every server endpoint by appending a path to BASE_URL, which comes from the system
 * property noc.server or a built-in default. All fields are computed once when the class loads, so
 * the property must be set before any URL is first read; later changes have no effect. The default
 * ends in a slash and the paths start without one, so a property value lacking a trailing slash
 * joins host and path directly. Manual and automatic brightness setting resolve to the same URL,
 * as do manual and automatic relay switching.
 */
package com.sytadex.noc.utils;

public class DUrl {
	// 服务器地址, 由系统属性 noc.server 设置
	public static final String BASE_URL = System.getProperty("noc.server", "https://203.0.113.10/");

	// 注册
	public static final String REGISTER = BASE_URL + "users/register";
	// 忘记密码
	public static final String FORGET_PWD = BASE_URL + "users/forget_password";
	// 登陆
	public static final String LOGIN = BASE_URL + "sessions/login";
	// 获取固件
	public static final String GET_firmwares_table = BASE_URL + "firmwares/get_table";
	// 获取用户信息
	public static final String GET_USER_INFO = BASE_URL + "users/get_info";
	// 退出登陆
	public static final String LOGOUT = BASE_URL + "sessions/logout";
	// 修改用户昵称
	public static final String MODIFY_NICKNAME = BASE_URL + "users/modify_nickname";

	//屏幕列表
	public static final String GET_SCREENS_TABLE = BASE_URL + "screens/get_screens_by_user_table";//获取屏幕列表
	public static final String GET_WARNING = BASE_URL + "screens/get_device_warnings";//获取设备报警列表


	//获取屏幕详情
	public static final String GET_SCREENS_INFOS = BASE_URL + "screens/get_screen_by_id";

	// 获得配置
	public static final String GET_SCREEN_SETTING = BASE_URL + "screens/get_settings";
	// 获取日志
	public static final String GET_OPT_LOGS = BASE_URL + "screens/get_opt_logs";
	// 获取摄像头截图
	public static final String GET_CAM_CAPTURE = BASE_URL + "screens/get_cam_capture";
	//获取模组详情 Panel
	public static final String GET_MODULE_INFOS_BY_SCREEN_ID = BASE_URL + "module_infos/get_by_screen_id";
	//获得PLC DVI
	public static final String GET_CONTROLLER_BY_SCREEN_ID = BASE_URL + "controllers/get_by_screen_id";
	//获取亮度采集器
	public static final String GET_BRIGHTNESS_SENSORS = BASE_URL + "screens/get_brightness_sensors";
	//获取模组
	public static final String GET_MODULE_INSTANCES_BY_SCREEN_ID = BASE_URL + "module_instances/get_by_screen_id";
	//重启
	public static final String REBOOT = BASE_URL + "sockets/reboot";
	//设置亮度采集器中的数据上报间隔 set_sniffer_data_report_interval
	public static final String SET_SNIFFER_DATA_REPORT_INTERVAL = BASE_URL + "sockets/set_sniffer_data_report_interval";
	//设置固件 set_firmware
	public static final String SET_FIRMWARE = BASE_URL + "sockets/set_firmware";
	//手动设置亮度
	public static final String MANUAL_SET_BRIGHTNESS = BASE_URL + "sockets/set_brightness";
	//自动设置亮度
	public static final String AUTO_SET_BRIGHTNESS = BASE_URL + "sockets/set_brightness";
	//手动设置 Relay SWITCH
	public static final String MANUAL_SET_PLC_RELAY_SWITCH = BASE_URL + "sockets/set_plc_relays_switch";
	//自动设置 Relay SWITCH
	public static final String AUTO_SET_PLC_RELAY_SWITCH = BASE_URL + "sockets/set_plc_relays_switch";
	//停止 上报 SnifferData
	public static final String STOP_REPORT_SNIFFER_DATA = BASE_URL + "sockets/stop_report_sniffer_data";

	/**
	 * Together with GET_WARNING these cover listing warnings, fetching handling methods, recording
	 * handling and marking a warning done.
	 */
	public static final String GET_WARNING_DEAL_METHODS = BASE_URL + "screens/get_warning_deal_methods";//获取报警处理方式

	public static final String DEAL_DEVICE_WARNING = BASE_URL + "screens/deal_device_warning";//处理屏幕警告

	public static final String DONE_DEVICE_WARNING = BASE_URL + "screens/done_device_warning";//屏幕警告处理完成

	public static final String GET_REPORT_FORM_LIST = BASE_URL + "screens/get_report_form";

	public static final String PLAYER_CAPTURE = BASE_URL + "screens/capture_player";


}
