// Stand-in for ConvenientBanner 2.1 (com.bigkoo.convenientbanner.listener.OnItemClickListener),
// written from this app's calls: receives the position of the tapped page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
