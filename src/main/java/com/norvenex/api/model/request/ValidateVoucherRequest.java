/*
 * An immutable body with no getters or name annotations, so its field names are themselves the
 * snake_case keys. A serializer that reads fields, as Gson does, writes them as they stand.
 */
package com.norvenex.api.model.request;

/**
 * Body of ValidateVoucherAPI's JSON overload: the same fields as its form overload, by the same names.
 */
public class ValidateVoucherRequest {

    private final String action;
    private final String key_id;
    private final String location_id;
    private final String api_transaction_id;
    private final String voucher_code;
    private final String login_user;
    private final String api_calling_from;

    /**
     * The parameters arrive in camelCase and are stored under the snake_case names. All seven are
     * Strings, so callers must keep the order.
     */
    public ValidateVoucherRequest(String action, String keyId, String locationId, String apiTransactionId, String voucherCode,
                                  String loginUser, String apiCallingFrom) {
        this.action = action;
        this.key_id = keyId;
        this.location_id = locationId;
        this.api_transaction_id = apiTransactionId;
        this.voucher_code = voucherCode;
        this.login_user = loginUser;
        this.api_calling_from = apiCallingFrom;
    }
}
