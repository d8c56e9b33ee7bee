// Stand-in for zhouwei MZBannerView's MZHolderCreator: makes one page holder per banner page,
// written from the app's callers (a Java interface so `MZHolderCreator { ... }` SAM forms work).
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder<?>> {
    VH createViewHolder();
}
