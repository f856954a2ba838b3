/*
 * Keeps one TCP connection to a fixed host and port and sends command bytes over it. getInstance
 * creates the singleton and connects at once, and checkMPHConnect reconnects when the socket is
 * null or not connected. SendCommand records the expected reply length and writes the command
 * bytes, then calls the delegate's waitSSCommand on the caller's thread. hexStringToByteArray
 * turns hex text into the command byte array when the class is initialized.
 */
package com.selvania.mph;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Module_SettingStatus_Command {
    private static final String TAG = Module_SettingStatus_Command.class.getSimpleName();

    private static Module_SettingStatus_Command _instance = null;

    public static Module_SettingStatus_Command getInstance()
    {
        if (_instance == null)
        {
            _instance = new Module_SettingStatus_Command();
            // On connect failure the exception is only printed, leaving the socket and streams
            // null; SendCommand then returns false.
            _instance.InitConnect();
        }
        return _instance;
    }

    //------Socket data---------------------------
    public int expectRXLen;

    private InetAddress serverAddress;
    private Socket  mph_socket;

    public DataInputStream inputStream	= null;
    private DataOutputStream outputStream 	= null;
    public ssGetCommand currentCommand = ssGetCommand.cmd_None;


    /**
     * Callback run right after the command bytes are written without error.
     */
    interface SSCmdProtocol{
        void waitSSCommand();
    }
    public SSCmdProtocol delegate;



    private String SERVER_IP = "192.168.49.1";
    private int SERVERPORT = 2000;


    private Module_SettingStatus_Command(){

    }
    /**
     * The connect blocks until it succeeds or fails. Any earlier socket and streams are
     * overwritten without being closed.
     */
    public void InitConnect(){
        try {

            serverAddress = InetAddress.getByName(SERVER_IP);
            mph_socket = new Socket(serverAddress,SERVERPORT);
            outputStream = new DataOutputStream(mph_socket.getOutputStream());
            inputStream = new DataInputStream(mph_socket.getInputStream());
            Log.i(TAG , "isConnect = true");
        } catch (UnknownHostException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls InitConnect only when the socket is missing or not connected, then reports
     * isConnected, or false if the socket is still null.
     */
    public boolean checkMPHConnect(){

        boolean _bret = false;
        if(mph_socket == null || mph_socket.isConnected() == false){


            InitConnect();
            if(mph_socket == null){
                _bret = false;
            }else{
                _bret = mph_socket.isConnected();
            }
        }else{
            _bret = mph_socket.isConnected();
        }


        return _bret;
    }

    /**
     * Always writes CMDGET_0x1 whatever cmd is; returns false when there is no link (InitConnect
     * failed) or the write failed. currentCommand is only logged, never set here.
     */
    public boolean SendCommand(ssGetCommand cmd , int expectDataLen){

        if(currentCommand != ssGetCommand.cmd_None){
            Log.e(TAG, "Last cmd "+ currentCommand + " not finish");
        }
        expectRXLen = expectDataLen;
        switch (cmd){
            case cmd_GetDeviceInnfo:
                mphAPI_Get_Generalinfo();
                break;
        }
        if(outputStream == null) return false;
        try {
            outputStream.write(CMDGET_0x1);
            if(delegate != null) delegate.waitSSCommand();
        }catch (IOException ie){
            ie.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Built once at class initialization from fixed hex text.
     */
    static byte []  CMDGET_0x1    = hexStringToByteArray("c10100000f000002");
    public static void mphAPI_Get_Generalinfo() {

    }



    /**
     * Each pair of hex digits becomes one byte, the first digit shifted into the high four bits;
     * for example "7f" gives 7 << 4 + 15 = 127. An odd-length string throws
     * StringIndexOutOfBoundsException on its last character, and a non-hex digit adds -1 from
     * Character.digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
}
