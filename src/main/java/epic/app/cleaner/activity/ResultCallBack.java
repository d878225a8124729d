/*
 * Single-method callback that delivers one result value of type T.
 */
package epic.app.cleaner.activity;

public interface ResultCallBack<T> {
    void getCallBack(T data);
}
