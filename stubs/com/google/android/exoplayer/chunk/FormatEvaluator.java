// Stand-in for the ExoPlayer v1 (r1.5.x) FormatEvaluator: only the adaptive evaluator, holding its bandwidth meter.
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

public interface FormatEvaluator {

    final class AdaptiveEvaluator implements FormatEvaluator {

        public final DefaultBandwidthMeter bandwidthMeter;

        public AdaptiveEvaluator(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
