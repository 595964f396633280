package cn.calsarix.mm.app.login.model;

/**
 * The user and token that a login returns.
 */
public class LoginResult {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
