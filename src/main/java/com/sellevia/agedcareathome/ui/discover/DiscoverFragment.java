/*
 * Shows a page with a card that opens OldActActivity and a header filled with current weather. The
 * weather request starts when the lazy-load base class calls loadData. initViews binds the card
 * and four text views, and setListeners attaches the card click. loadWeather requests on an IO
 * thread and fills the text views from onNext on the main thread. The subscription is kept in
 * weatherDisposable so onDestroyView can dispose it before the views are released. activity is set
 * by casting the context in onAttach and cleared in onDetach.
 */
package com.sellevia.agedcareathome.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.MainActivity;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad1Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.weather.WeatherBean;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;

public class DiscoverFragment extends LazyLoad1Fragment {
    /**
     * Host activity taken from onAttach; it is the Intent context in openOldActivity and the
     * target of the status-bar call, and is null after onDetach.
     */
    protected MainActivity activity;

    private CardView oldCard;
    // 城市
    private TextView cityText;
    private TextView dateText;

    private TextView temperatureHighText;
    private TextView temperatureLowText;

    /**
     * Set in onSubscribe and disposed in onDestroyView; once disposed, a late reply no longer
     * reaches onNext, which writes to the text views.
     */
    private Disposable weatherDisposable;

    /**
     * 加载天气数据
     */
    private void loadWeather() {

        // The request runs on the IO scheduler, and replies are observed on the main thread
        // because onNext writes straight into TextViews.
        MyApplication.apiService.getWeatherNow("YOUR_WEATHER_API_KEY", "余姚", "zh-Hans")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        weatherDisposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody response) {
                        String json;
                        try {
                            // string() reads the whole body. An IOException here, or a
                            // JsonParseException from Gson, is only printed, so the views keep
                            // whatever text they had.
                            json = response.string();
                            WeatherBean bean = new Gson().fromJson(json, WeatherBean.class);
                            // Only a null results list is checked; the first element of the list
                            // supplies location, now and last_update.
                            if (bean.getResults() != null) {

                                // 获取实况天气信息，包括城市天气现象，气温等
                                WeatherBean.ResultsBean result = (WeatherBean.ResultsBean) bean.getResults().get(0);
                                WeatherBean.ResultsBean.LocationBean location = result.getLocation();
                                WeatherBean.ResultsBean.NowBean now = result.getNow();

                                cityText.setText(location.getPath());
                                // The view bound as temperatureHighText receives now.getText().
                                // The other view gets the temperature with a ℃ suffix, so a
                                // temperature of "12" is shown as "12℃".
                                temperatureHighText.setText(now.getText());
                                temperatureLowText.setText(String.format("%s℃", now.getTemperature()));
                                // Only the first ten characters of last_update are shown.
                                dateText.setText(result.getLast_update().substring(0, 10));

                            } else Logger2.error("天气获取失败");
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors are only logged; the header keeps its previous text.
                        Logger2.error("==onError==" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void openOldActivity(View view) {
        // OldActivity opens only when ClickUtils.isFastClick() returns false, so a tap that it
        // reports as fast does nothing.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, OldActActivity.class);
            this.startActivity(intent);
        }
    }

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    protected void initViews(@NonNull View view) {
        this.oldCard = view.findViewById(R.id.card_old);
        this.cityText = view.findViewById(R.id.city_child);
        this.dateText = view.findViewById(R.id.date);
        this.temperatureHighText = view.findViewById(R.id.temperature_high);
        this.temperatureLowText = view.findViewById(R.id.temperature_low);
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
    }

    @NonNull
    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.discover_fragment, container, false);
    }

    @Override
    protected void setListeners() {
        // oldCard must already be bound by initViews, or this line throws a NullPointerException.
        this.oldCard.setOnClickListener(this::openOldActivity);
    }

    @Override
    protected void loadData() {
        loadWeather();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        this.activity = (MainActivity) context;
    }

    @Override
    public void onDestroyView() {
        // The null check allows onDestroyView before any subscription; nulling the field keeps a
        // second call from disposing the same object again.
        if (weatherDisposable != null) {
            weatherDisposable.dispose();
            weatherDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again after being hidden, the status-bar mode is
        // re-applied on the host activity.
        if (!hidden) {
            StatusBarUtil.setStatusBarMode(activity, true);
        }
    }
}
