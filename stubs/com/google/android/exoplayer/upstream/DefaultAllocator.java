// Stand-in for the ExoPlayer v1 (r1.5.x) DefaultAllocator: holds its individual allocation size; allocates nothing.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    public final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
