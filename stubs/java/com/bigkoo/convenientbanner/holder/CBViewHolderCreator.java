// Stand-in for ConvenientBanner 2.1 (com.bigkoo.convenientbanner.holder.CBViewHolderCreator), written
// from this app's calls: gives the page layout and makes a holder for an inflated page.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
