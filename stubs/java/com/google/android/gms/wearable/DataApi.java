/*
 * Stand-in for Google Play services' DataApi (the watch can't run here): each data item put is
 * kept in items, and its result is a success.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataApi {
    public final List<PutDataRequest> items = Collections.synchronizedList(new ArrayList<PutDataRequest>());

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        items.add(request);
        return new PendingResult<DataItemResult>(new DataItemResult() {
            @Override
            public String getStatus() {
                return "Status{statusCode=SUCCESS}";
            }
        });
    }

    public interface DataItemResult {
        String getStatus();
    }
}
