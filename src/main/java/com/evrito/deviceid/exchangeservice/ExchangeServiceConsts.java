/*
 * String keys, the broadcast action and the service intent action shared by the requesting side
 * and the answering service; a reply only matches a request when both sides use these same values.
 */
package com.evrito.deviceid.exchangeservice;

public class ExchangeServiceConsts {

    public static final String REQUEST = "request";
    public static final String GET_ID_SET_SHARED = "getIdSetShared";
    public static final String REPLY_PACKAGE = "replyPackage";

    public static final String BROADCAST_ACTION = "evrito.broadcastRequest";

    public static final String ID_SET_EXCHANGE = "android.intent.evrito.IdSetExchange";

    public static final String SER_KEY = "com.evrito.deviceid.idSetSerKey";

}
