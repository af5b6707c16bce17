package com.sellevia.agedcareathome.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.f.b_2;
import com.sellevia.agedcareathome.R;

import d.i.a.b.c_2;
import d.i.a.b.j.d_2;

public class BannerImageHolder extends b_2<String> {
    private ImageView imageView;
    private c_2 options;
    /**
     * Options are built once per holder and reused for every URL bound to it.
     */
    public BannerImageHolder(View view) {
        super(view);

        c_2.b_2 imageOptionsBuilder = new c_2.b_2();
        imageOptionsBuilder.v(true);
        imageOptionsBuilder.x(true);
        imageOptionsBuilder.E(R.mipmap.loading);
        imageOptionsBuilder.D(R.mipmap.no_pic);
        imageOptionsBuilder.z(true);
        imageOptionsBuilder.B(d_2.EXACTLY_STRETCHED);
        // RGB_565 keeps no alpha channel and uses 2 bytes per pixel.
        imageOptionsBuilder.t(Bitmap.Config.RGB_565);
        options = imageOptionsBuilder.u();
    }

    @Override
    protected void a(View itemView) {
        imageView = itemView.findViewById(R.id.image_net);
    }

    /**
     * Loads into imageView, which is only assigned in a().
     */
    @Override
    public void b(String data) {
        d.i.a.b.d_2.g().d(data, imageView, options);
    }
}
