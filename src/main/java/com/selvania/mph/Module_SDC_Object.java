/*
 * Groups plain data records for settings and status values, each a nested class with only String
 * fields and no methods, so numbers such as lengths, channels and rates are also held as text. All
 * nested classes are inner rather than static, so an instance can only be made from an enclosing
 * Module_SDC_Object, for example outer.new GeneralInfo_class().
 */
package com.selvania.mph;

public class Module_SDC_Object {

    class TestPage_setting_class
    {
        /**
         * Holds one driver string for test-page printing.
         */
        String driver_str;
    }

    /**
     * Its three fields mirror the language, paper size and color mode values that
     * Model_PrinterParameters stores.
     */
    class Printing_value_setting_class
    {
        String CmdLang;
        String PaperSize;
        String ColorMode;
    }

    class amdmin_pwd_setting_class
    {
        String admin_pwd;
    }

    //----------mph_setGCP Register-----------
    class GCP_Register_GCP
    {
        String account;
        String password;
        String ntp_server;
    }

    //----------mph_setGCP_connect_status-----------
    class GCP_connect_status_class
    {
        String status;
    }

    //----------mph_setGCP_connect_error_status-----------
    class GCP_connect_error_status
    {
        String error;
        String timeout_status;
    }


    //----------mph_setGCP_get_GCP_info-----------
    class GCP_info_class
    {
        String gcp_account;
        String gcp_printerProxy;
        String connectionStatus;
        /**
         * Register_status is kept separate from connectionStatus, so registration and the current
         * connection are reported independently.
         */
        String Register_status;    // printer register GCP status
    }


    //----------mph_setAppTimeout_setting-----------
    class AppTimeout_setting_class
    {
        String timeout_value;
    }

    //----------PList setting-----------
    class PList_setting_class
    {
        String PList_vresion;
        /**
         * The data length is kept as text beside the version, as in the other records.
         */
        String PList_data_len;
    }

    //----------mph_setWiFi_setting-----------
    class InfrastructureMode_setting_class
    {
        String WifiStatus;
        String Infrastructure_status;
        String IP_Addr;
        String communicationMode;
        String securityMode;
        String ssid;
        String Password;
        /**
         * The password and its length are separate fields, so nothing keeps them consistent with
         * each other.
         */
        String PasswordLen;
    }

    //----------mph_setSimpAP_setting-----------
    class SimpAPsetting_class
    {
        /**
         * ssid is the only field in this class marked public; the others are package-private.
         */
        public String ssid;
        String wirelessLanSatus;
        String communicationMode;
        String channelNum;
        String securityMode;
        String IPAddr;
    }

    //----------mph_setInfrastructureMode_ip_setting-----------
    class InfrastructureMode_ip_setting_class
    {
        String ip;
        String method;
        String gateway;
        String mask;
    }

    //----------mph_setSimpAP_Secu_setting-----------
    class SimpAP_Secu_setting_class
    {
        String key_type;
        String pwd;
    }

    //----------mph_setInfrastructureMode_Secu_setting-----------
    class InfrastructureMode_Secu_setting_class
    {
        String key_len;
        String pwd;
    }

    //----------mph_setScan_AP_List-----------
    class Scan_AP_List
    {
        String ssid;
        String security;
        String signal;
        /**
         * Each instance describes one scanned access point; number is text like the rest.
         */
        String number;
    }

    //---------mph_setInfrastructureModeSearch-----------
    class InfrastructureMode_search_class
    {
        String result;
        String result_length;
    }


    //----------mph_getGetMPHstatus-----------
    class GetMPHstatus_class
    {
        String TBD;
    }

    //----------mph_get3D_PrinterStatus-----------
    class _3D_PrinterStatus_class
    {
        String printer_status;
        String completion_rate;
        String remain_time;
        /**
         * All six status values, including the completion rate and remaining time, are strings.
         */
        String Error_Code;
        String consumables;
        String printer_information;
    }



    //----------mph GetGeneralinfo-----------
    class GeneralInfo_class
    {
        String fw_vesion;
        String hw_vesion;
        String mpfproduct_name;
        String MAC_Addr;
        String destination;
        String sn;
        String Hardware_ID;
        String connect_user;
        String batterystatus;
        String PrinterList_version;
    }

    //----------mph GPP------------------
    class FWupdateStatus_class
    {
        String status;
        String fw_vresion;
        String fw_data_len;
        /**
         * Tracks a firmware update: status, version, data length and progress, all as text.
         */
        String updateprocess;
    }


}
