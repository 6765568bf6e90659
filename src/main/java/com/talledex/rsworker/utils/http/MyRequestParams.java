/*
 * A RequestParams subclass whose file body-parameter override only delegates to super, so it
 * behaves like RequestParams.
 */
package com.talledex.rsworker.utils.http;

import java.io.File;

import org.xutils.http.RequestParams;

public class MyRequestParams extends RequestParams{

    @Override
    public void addBodyParameter(String key, final File file) {
        super.addBodyParameter(key, file);
    }
}
