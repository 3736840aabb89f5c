/*
 * Holds the profile answer. Every nested class is Serializable too, because Java serialization
 * writes the whole object graph and throws NotSerializableException on any member that is not.
 */
package cn.ar365.mmlighthour.entities;

import java.io.Serializable;

/**
 * The user's profile: {"code":200,"result":{"userInfo":{"photo":"…","nickname":"…"}}}. An empty
 * photo means no avatar. Serializable, as it is cached with SerializeTools.
 */
public class UserInfoEntity implements Serializable {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public static class UserInfoBean implements Serializable {
            /**
             * Check for an empty string, not only null, before loading it.
             */
            private String photo;
            private String nickname;

            public String getPhoto() {
                return photo;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
