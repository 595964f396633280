package cn.calsarix.mm.kit.net;

/**
 * Result of an OKHttpHelper request, delivered on the main thread.
 *
 * @param <T> the type that the response is read into
 */
public abstract class SimpleCallback<T> {

    public abstract void onUiSuccess(T t);

    public abstract void onUiFailure(int code, String msg);
}
