// Stand-in for the wildfirechat IM client SDK, which no registry serves: a user as the IM server describes it.
package cn.wildfirechat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only these six strings; the SDK's UserInfo also carries gender, email and other profile
 * fields.
 */
public class UserInfo implements Parcelable {
    public String uid;
    public String name;
    public String displayName;
    public String mobile;
    public String portrait;
    public String friendAlias;

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        displayName = in.readString();
        mobile = in.readString();
        portrait = in.readString();
        friendAlias = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(mobile);
        dest.writeString(portrait);
        dest.writeString(friendAlias);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
