/*
 * Work that needs a user id, with a hook for when looking one up fails.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;

public interface UserIdCallback {
    void execute(String userId);

    void onQueryUserIdFailed(IflyException exception);
}
