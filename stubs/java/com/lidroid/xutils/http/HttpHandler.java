// Stand-in for xUtils 2's HttpHandler (the library isn't served): the handle HttpUtils.download returns.
// The app only keeps it, so it holds nothing.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
