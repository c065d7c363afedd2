package org.cocos2dx.thirdparty;

public class ThirdDefine {

    /**
     * What shareToTarget hands to ThirdParty.targetShare. nTarget is Lua's platform number.
     */
    public static class ShareParam {
        /**
         * Mapped through ThirdParty.getPlatform. Any number that names no platform makes the share
         * fail.
         */
        public int nTarget;
        public String sTitle;
        public String sContent;
        public String sTargetURL;
        public String sMedia;
        public boolean bImageOnly = false;
    }
}
