package com.hp.gwlm.node;

import com.hp.gwlm.common.LicenseResult;
import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.Platform;
import com.hp.gwlm.util.Utils;

import java.io.File;

class NodeLicense {

    /**
     * Pathname for the GWLM node license file
     */
    private static final String LICENSE_FILE=Utils.getGwlmEtc() + File.separator +
                                             "gwlmagent." + "license";

    /**
     * Singleton instance
     */
    private static NodeLicense instance=new NodeLicense();

    /**
     * @return the singleton instance
     */
    static NodeLicense getInstance() {
        return instance;
    }

    /**
     * Check the validity of the GWLM node license
     * @return Result a one line result describing validity of the license file
     * @throws PlatformException if the license check fails
     * @see NodeMgr#checkLicense
     */
    LicenseResult check() throws PlatformException {
        // A one-element array serves as an out-parameter that checkLicense fills with the result
        // code.
        int[] resultCode=new int[1];
        String msg=Platform.ltu().checkLicense(LICENSE_FILE, resultCode);
        return new LicenseResult(msg, resultCode[0]);
    }
}
