// Stand-in for the Baidu trace SDK's Trace: names the tracked entity (service id, entity name, trace type).
package com.baidu.trace;

import android.content.Context;

public class Trace {

    private final long serviceId;
    private final String entityName;
    private final int traceType;

    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.traceType = traceType;
    }

    long getServiceId() {
        return serviceId;
    }

    String getEntityName() {
        return entityName;
    }
}
