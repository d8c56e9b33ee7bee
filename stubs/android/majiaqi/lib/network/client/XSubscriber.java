// Stand-in for android.majiaqi.lib XSubscriber: a Flowable subscriber that splits the outcome into
// onSuccess / onFail. Written from the app's callers. A body implementing IModel that reports
// isNull / isAuthError / isBizError is turned into onFail with its error message.
package android.majiaqi.lib.network.client;

import android.majiaqi.lib.network.client.imf.IModel;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class XSubscriber<T> implements Subscriber<T> {

    public abstract void onSuccess(T data);

    public abstract void onFail(NetError error);

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
        if (t instanceof IModel) {
            IModel model = (IModel) t;
            if (model.isNull() || model.isAuthError() || model.isBizError()) {
                onFail(new NetError(model.getErrorMsg(), null));
                return;
            }
        }
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onFail(e instanceof NetError ? (NetError) e : new NetError(e.getMessage(), e));
    }

    @Override
    public void onComplete() {
    }
}
