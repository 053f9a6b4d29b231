/*
 * Asks the server to send a verification code to a phone for registration, password recovery or a
 * phone change. start chooses both the endpoint and the type string from the VerifyCodeType.
 * onResponse passes the returned hash_code to the callback and tells a rejection, marked by result
 * code -4, apart from other failures.
 */
package cn.galbelor.ting.background.account;

import org.json.JSONException;
import org.json.JSONObject;

import cn.cydevex.net.BaseRequest;
import cn.cydevex.net.JsonTask;
import cn.cydevex.net.NetworkClient;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.api.ApiUrls;

public class VerifyCodeRequest implements BaseRequest.Callback {

    public enum VerifyCodeType{
        /**
         * Each constant has a number, used by fromValue, and a short string, sent as the type
         * parameter; kRegister is 1 and "reg".
         */
        kRegister(1),
        kFindPassword(2),
        kModifyPhoneNumber(3);

        private int value;

        private VerifyCodeType(int v){
            value = v;
        }

        @Override
        public String toString(){
            if( this.equals(kRegister))
                return "reg";
            else if( this.equals(kFindPassword))
                return "pwd";
            else if( this.equals(kModifyPhoneNumber))
                return "bind";

            // A new constant without a branch above would reach this and be sent with a null type.
            return null;
        }

        public int getValue(){return value;}

        /**
         * Linear search over the constants; an unknown number such as 4 gives null.
         */
        public static VerifyCodeType fromValue(int value){
            VerifyCodeType[] values = VerifyCodeType.values();
            for(VerifyCodeType vt : values){
                if(vt.getValue() == value)
                    return vt;
            }
            return null;
        }
    }

    public interface VerifyCodeCallback {
        void onSendCodeResult(boolean success, String hashCode, boolean reject, String error);
    }

    private String phone;
    private VerifyCodeType type;
    private VerifyCodeCallback callback;

    BaseRequest task;

    public VerifyCodeRequest(String phone, VerifyCodeType type, VerifyCodeCallback cb){
        this.phone = phone;
        this.type = type;
        this.callback = cb;
    }

    public void start(){
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("phone", phone);
            // Sends the short string, such as "pwd" for kFindPassword. The token is sent even when
            // the account is a guest.
            jObject.put("type", type.toString());
            jObject.put("token", Services.getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiUrls.addCommonParams(jObject);

        NetworkClient client = Services.getNetworkClient();
        String url = null;
        // The endpoint follows the type; a null type throws on the first equals call.
        if( type.equals(VerifyCodeType.kRegister))
            url = ApiUrls.buildApiUrl("/verifycode/register");
        else if(type.equals((VerifyCodeType.kFindPassword)))
            url = ApiUrls.buildApiUrl("/verifycode/password");
        else if(type.equals(VerifyCodeType.kModifyPhoneNumber))
            url = ApiUrls.buildApiUrl("/verifycode/update_phone");

        task = new JsonTask(url, client, jObject, this);
        task.start();
    }

    @Override
    public void onResponse(BaseRequest request) {
        if(request.result.success){
            JSONObject jObj = request.result.data;
            // A success without data calls no callback at all.
            if( jObj != null ){
                // A missing hash_code is passed on as an empty string.
                String hashCode = jObj.optString("hash_code");
                callback.onSendCodeResult(true, hashCode, false, null);
            }
        } else if( request.result.code == -4)
            callback.onSendCodeResult(false, null, true, request.result.getErrorMsg());
         else
            callback.onSendCodeResult(false, null, false, request.result.getErrorMsg());
    }
}
