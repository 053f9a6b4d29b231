/*
 * Holds a user's profile and counters, merged from a server payload, and resolves the avatar image
 * by id.
 */
package cn.galbelor.ting.background.model;

import cn.galbelor.ting.background.Services;
import cn.galbelor.ting.background.image.ImageSource;

import org.json.JSONObject;

public class User {
	public long id;
	public String phone;
	public String nickname;
	public long avatarId;

	public int albumCount;  // 专辑数
	public int fanCount;
	public int followCount;

	public User() {
	}

	public User(long userId) {
		this.id = userId;
	}
	
	/**
	 * Merges the payload: absent keys keep their current values. The server names differ from the
	 * field names, so atts fills followCount and name fills nickname.
	 */
	public User fromJson(JSONObject object) {
        if (object != null) {
            id = object.optLong("id", id);
            phone = object.optString("phone", phone);
            nickname = object.optString("name", nickname);
            avatarId = object.optLong("avatar", avatarId);
            albumCount = object.optInt("albums", albumCount);
            fanCount = object.optInt("fans", fanCount);
            followCount = object.optInt("atts", followCount);
        }

        return this;
	}

	public ImageSource getAvatarImage() {
        return Services.getImageFactory().getImage(ImageSource.ImageType.kAvatar, avatarId);
	}
}
