/*
 * Keeps the current account in memory and persists it to shared preferences as one JSON string.
 * The constructor loads that string. Setters and updateFromMemberInfo only change fields, so
 * callers must call saveToPrefs to persist them; in this class only logout saves by itself. Guest
 * state changes go through setGuest, which notifies the one registered listener. logout and
 * relogin hand work to the request hub, which registers a guest or authenticates with the stored
 * uid and password.
 */
package cn.galbelor.ting.background.account;

import android.content.SharedPreferences;

import cn.cydevex.util.CommonUtil;
import cn.galbelor.ting.background.AppController;
import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.image.ImageSource;
import cn.galbelor.ting.background.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore implements Account{
    private static final String ACCOUNT_KEY = "AccountData";

    /**
     * These short names are the members of the saved JSON object; renaming one makes values saved
     * earlier load as their defaults.
     */
    private static final String UID_KEY = "uid";
    private static final String PASSWORD_KEY = "pw";
    private static final String NAME_KEY = "un";
    private static final String TOKEN_KEY = "tk";
    private static final String PHONE_KEY = "ph";
    private static final String NONCE_KEY = "nonce";
    private static final String AID_KEY = "aid";
    private static final String SIGN_KEY = "sign";
    private static final String GENDER_KEY = "gender";
    private static final String GUEST_KEY = "guest";
    private static final String ALBUM_COUNT_KEY = "albumCount";
    private static final String FANS_COUNT_KEY = "fansCount";
    private static final String FOLLOW_COUNT_KEY = "foucesCount";

    private long uid;
    private String password;
    private String token;
    private String phone;
    private String name;
    private String sign;
    private long avatarId;
    private int gender;
    /**
     * Starts true so that a fresh install with no saved data counts as a guest; loadFromPrefs also
     * falls back to true.
     */
    private boolean guest = true;
    private int albumCount;
    private int fansCount;
    private int followCount;

    private AccountListener listener;

    /**
     * Writes every field into one JSON object and commits it under ACCOUNT_KEY. Phone is written
     * only when non-null, and loadFromPrefs reads a missing phone back as null. If a put throws,
     * the partly filled object is still saved.
     */
    public void saveToPrefs(){
        JSONObject jAccount = new JSONObject();
        try {
            jAccount.put(UID_KEY, uid);
            jAccount.put(PASSWORD_KEY, password);
            jAccount.put(NAME_KEY, name);
            jAccount.put(TOKEN_KEY, token);
            if( phone != null)
                jAccount.put(PHONE_KEY, phone);
            jAccount.put(AID_KEY, avatarId);
            jAccount.put(SIGN_KEY, sign);
            jAccount.put(GENDER_KEY, gender);
            jAccount.put(GUEST_KEY, guest);
            jAccount.put(ALBUM_COUNT_KEY, albumCount);
            jAccount.put(FANS_COUNT_KEY, fansCount);
            jAccount.put(FOLLOW_COUNT_KEY, followCount);
        } catch (JSONException e) {

        }

        SharedPreferences.Editor editor = AppController.getInstance().getPrefs().edit();
        editor.putString(ACCOUNT_KEY, jAccount.toString());
        // commit writes synchronously, so the data is stored by the time saveToPrefs returns.
        editor.commit();
    }

    public AccountStore (){
        loadFromPrefs();
    }

    private void loadFromPrefs(){
        SharedPreferences prefs = AppController.getInstance().getPrefs();
        // With nothing saved, every field keeps its default: uid 0, guest true, counters 0.
        String dataString = prefs.getString(ACCOUNT_KEY, null);
        if( dataString != null ){
            try {
                // Only this parse can throw; if the string is malformed, every field keeps its
                // default.
                JSONObject jAccount = new JSONObject(dataString);
                uid = jAccount.optLong(UID_KEY);
                // optString without a fallback turns a missing password or name into an empty
                // string, while token, phone and sign fall back to null.
                password = jAccount.optString(PASSWORD_KEY);
                name = jAccount.optString(NAME_KEY);
                token = jAccount.optString(TOKEN_KEY,null);
                phone = jAccount.optString(PHONE_KEY, null);
                avatarId = jAccount.optLong(AID_KEY);
                sign = jAccount.optString(SIGN_KEY, null);
                gender = jAccount.optInt(GENDER_KEY, 0);
                guest = jAccount.optBoolean(GUEST_KEY, true);
                albumCount = jAccount.optInt(ALBUM_COUNT_KEY, 0);
                fansCount = jAccount.optInt(FANS_COUNT_KEY, 0);
                followCount = jAccount.optInt(FOLLOW_COUNT_KEY, 0);
            } catch (JSONException e){

            }
        }
    }

    public void setUid(long value){
        uid = value;
    }

    public void setPassword(String value){
        password = value;
    }

    public void setToken(String value){
        token = value;
    }

    public void setPhone(String value){
        phone = value;
    }

    public void setName(String value){
        name = value;
    }

    public void setSign(String value){
        sign = value;
    }

    public void setGender(int value){
        gender = value;
    }

    public void setAvatarId(long value){
        avatarId = value;
    }

    @Override
    public void setListener(AccountListener l){
        listener = l;
    }

    @Override
    public ImageSource getAvatar(){
        return Services.getImageFactory().getImage(
                ImageSource.ImageType.kAvatar,
                avatarId);
    }

    @Override
    public String getToken(){
        return token;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPassword(){
        return password;
    }

    @Override
    public String getPhone(){
        return phone;
    }

    @Override
    public int getAlbumCount(){
        return albumCount;
    }

    @Override
    public int getFansCount(){
        return fansCount;
    }

    @Override
    public long getUid(){
        return uid;
    }

    @Override
    public boolean verifyPassword(String hash_code, String nonce, String plain_text){

        return hash_code.compareTo(
                CommonUtil.md5Hex(plain_text + nonce)
        ) == 0;
    }

    /**
     * Copies profile fields from the nested member_info object, whose names differ from the stored
     * keys (albums, fans, atts). uid, password, token and guest are left alone, and nothing is
     * saved. Missing fields become empty strings or 0, and a response without member_info throws
     * NullPointerException at the first read.
     */
    public void updateFromMemberInfo(JSONObject jObject){
        JSONObject jMemberInfo = jObject.optJSONObject("member_info");

        phone = jMemberInfo.optString("phone");
        name = jMemberInfo.optString("name");
        gender = jMemberInfo.optInt("gender");
        avatarId = jMemberInfo.optLong("avatar");
        sign = jMemberInfo.optString("sign");
        albumCount = jMemberInfo.optInt("albums");
        fansCount = jMemberInfo.optInt("fans");
        followCount = jMemberInfo.optInt("atts");
    }

    @Override
    public boolean isGuest(){
        return guest;
    }

    /**
     * A member, logged in by phone or registered; a guest is not.
     */
    @Override
    public boolean isLoggedIn(){
        return !guest;
    }

    /**
     * Null until an account (guest or member) has a uid.
     */
    @Override
    public User getUser(){
        // uid 0 means no account, guest or member, has been stored yet.
        if( uid == 0)
            return null;
        // A new snapshot is built on each call, so later changes to the store do not reach a User
        // already returned.
        User user = new User(uid);
        user.phone = phone;
        user.nickname = name;
        user.avatarId = avatarId;
        user.albumCount = albumCount;
        user.fanCount = fansCount;
        user.followCount = followCount;
        return user;
    }

    public void setGuest(boolean value){
        // The listener is notified on every call, even when the value is unchanged, and nothing is
        // saved here.
        guest = value;
        if( listener != null)
            listener.onGuestChanged(value);
    }

    @Override
    public void logout(){
        // Only uid and avatarId are cleared; name, token, password, phone and counters stay in
        // memory and are saved with the guest flag until guest registration or a later update
        // overwrites them.
        uid = 0;
        avatarId = 0;
        setGuest(true);

        saveToPrefs();

        // uid must already be 0, because GuestRegister stores the new guest only when no uid is
        // present.
        Services.getRequestHub().registerGuest(null);
        // The followed announcers belonged to the old account, so the list and its saved copy are
        // cleared.
        clearAttentions();
    }

    /**
     * The server refused the stored credentials: they are dropped and a new guest is registered.
     */
    public void handleUnauthorized(){
        logout();
    }

    private void clearAttentions(){
        Services.getAttentionManager().clear();
    }


    @Override
    public void relogin(){
        RequestHub hub = Services.getRequestHub();
        // With no uid a guest is registered; otherwise the stored uid and password authenticate
        // again. Neither call passes a callback.
        if( uid == 0)
            hub.registerGuest(null);
        else
            hub.authenticate(uid, password, null);
    }
}
