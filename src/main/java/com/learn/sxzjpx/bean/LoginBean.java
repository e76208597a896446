package com.learn.sxzjpx.bean;

public class LoginBean extends JsonBaseBean {

    /**
     * user : 用户信息
     * openid :
     * qq :
     * tel :
     * system_uuid :
     * system_name :
     */

    public UserBean user;
    public String openid;
    public String qq;
    public String tel;
    public String system_uuid;
    public String system_name;

    /**
     * Static, so a UserBean can be created without a LoginBean.
     */
    public static class UserBean {
        /**
         * id :
         * realname :
         * status : 1
         * uuid :
         * message :
         * client_id :
         * face_status : 1   - //客户动态比对状态（1后台不用比对、2比对成功、3比对异常、4比对失败）
         */

        public String id;
        public String realname;
        /**
         * status and face_status are ints, while id and uuid arrive as strings.
         */
        public int status;
        public String uuid;
        public String message;
        public String client_id;
        public int face_status;
    }
}
