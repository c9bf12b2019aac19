// Stand-in for afinal's AjaxCallBack: FinalHttp calls these on the main thread.
package net.tsz.afinal.http;

/**
 * afinal's class also has onStart and onLoading, which this stub lacks.
 */
public class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
