package com.pelsavio.directpass.RetrofitTask;

import android.content.Context;

import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.model.VaultListResponse;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Imports one batch of vaults (encrypted for the account) into the session's account at the
 * Portal. Posts 1521 for a batch, 1522 for the last batch, or 1523 with the returncode.
 */
public class VaultImportTask {
    private final Context mContext;
    private final Call<ResponseBody> call;
    private final boolean mLastBatch;

    public VaultImportTask(Context context, String ciSession, List<VaultListResponse.DataBean> group, boolean lastBatch) {
        mContext = context;
        mLastBatch = lastBatch;
        call = new PortalRetrofit().getBaseAPI().vaultImport("ci_session=" + ciSession, group);
    }

    public void executeAsync() {
        call.enqueue(new DataControlImportPasscardsTask.ImportCallback(mContext, mLastBatch ? 1522 : 1521, 1523));
    }
}
