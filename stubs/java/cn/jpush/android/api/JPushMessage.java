// Stand-in for the JPush SDK (cn.jpush.android.api.JPushMessage), written from this app's calls: the
// result of a tag, alias or mobile-number operation, which the app only logs.
package cn.jpush.android.api;

public class JPushMessage {
}
