/*
 * Holds the configuration returned at startup as a plain data object: page addresses and other
 * string settings under upper-case keys, plus nested version data. Fields are private, with
 * getters but no setters or constructor. They can therefore only be filled reflectively, for
 * example by a JSON mapper, and each field name must match its response key exactly, including
 * case and underscores.
 */
package com.garvavia.shian.bean;

/**
 * 启动时获取的配置信息：各页面地址、播放鉴权密钥（加密）和版本信息
 */
public class CodeConfigBean {

    private String TC_MD5;
    private String WS_MD5;
    private String INDEX_URL;
    private String COURSE;
    private String ABOUT_URL;
    private String SETACCOUNT_URL;
    private String MODIFYPASSWORD;
    private String ACCOUNTSECURITY;
    private String MY_CERT;
    private String AVATAR;
    private String INFORMATION;
    private String E_INVOICE;
    private String FAQ;
    private String MY_COLLECT;
    private String REGISTER;
    private String S_INVOICE;
    private String R_AGR;
    /**
     * VERSIONUPDATE nests a VersionBean whose ANDROID entry carries the update address, version,
     * description and imposed flag.
     */
    private VersionBean VERSIONUPDATE;

    public String getTC_MD5() {
        return TC_MD5;
    }

    public String getWS_MD5() {
        return WS_MD5;
    }

    public String getINDEX_URL() {
        return INDEX_URL;
    }

    public String getCOURSE() {
        return COURSE;
    }

    public String getABOUT_URL() {
        return ABOUT_URL;
    }

    public String getSETACCOUNT_URL() {
        return SETACCOUNT_URL;
    }

    public String getMODIFYPASSWORD() {
        return MODIFYPASSWORD;
    }

    public String getACCOUNTSECURITY() {
        return ACCOUNTSECURITY;
    }

    public String getMY_CERT() {
        return MY_CERT;
    }

    public String getAVATAR() {
        return AVATAR;
    }

    public String getINFORMATION() {
        return INFORMATION;
    }

    public String getE_INVOICE() {
        return E_INVOICE;
    }

    public String getFAQ() {
        return FAQ;
    }

    public String getMY_COLLECT() {
        return MY_COLLECT;
    }

    public String getREGISTER() {
        return REGISTER;
    }

    public String getS_INVOICE() {
        return S_INVOICE;
    }

    public String getR_AGR() {
        return R_AGR;
    }

    public VersionBean getVERSIONUPDATE() {
        return VERSIONUPDATE;
    }

    /**
     * Prints only INDEX_URL, COURSE, INFORMATION and VERSIONUPDATE; the other addresses and both
     * MD5 values stay out of any logged text.
     */
    @Override
    public String toString() {
        return "CodeConfigBean{" +
                "INDEX_URL='" + INDEX_URL + '\'' +
                ", COURSE='" + COURSE + '\'' +
                ", INFORMATION='" + INFORMATION + '\'' +
                ", VERSIONUPDATE=" + VERSIONUPDATE +
                '}';
    }

    /**
     * Models one platform entry only: it has a field for ANDROID and none for any other platform
     * key the response may hold.
     */
    public static class VersionBean {

        private VersionDetialBean ANDROID;

        public VersionDetialBean getANDROID() {
            return ANDROID;
        }

        @Override
        public String toString() {
            return "VersionBean{ANDROID=" + ANDROID + '}';
        }

        /**
         * Every value here is a String, VERSION_IN and IS_IMPOSED included, so callers must
         * compare or parse them as text themselves.
         */
        public static class VersionDetialBean {

            private String URL;
            private String VERSION_IN;
            private String DESCRIPTION;
            private String IS_IMPOSED;

            public String getURL() {
                return URL;
            }

            public String getVERSION_IN() {
                return VERSION_IN;
            }

            public String getDESCRIPTION() {
                return DESCRIPTION;
            }

            public String getIS_IMPOSED() {
                return IS_IMPOSED;
            }

            /**
             * DESCRIPTION is left out of this text, while the address, version and imposed flag
             * are printed.
             */
            @Override
            public String toString() {
                return "VersionDetialBean{" +
                        "URL='" + URL + '\'' +
                        ", VERSION_IN='" + VERSION_IN + '\'' +
                        ", IS_IMPOSED='" + IS_IMPOSED + '\'' +
                        '}';
            }
        }
    }
}
