/*
 * Carries the ads SDK name and whether to record an observation, as input to the topics providers.
 * Instances are immutable and compare by both fields. The Builder starts with an empty name and
 * recording on, and build refuses an empty name. The no-argument constructor instead yields an
 * empty name with recording off.
 */
package app.topics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TopicsRequest {
    public final String adsSdkName;
    public final boolean shouldRecordObservation;

    public TopicsRequest() {
        this(null, false, 3, null);
    }

    public final String getAdsSdkName() {
        return adsSdkName;
    }

    public final boolean getShouldRecordObservation() {
        return shouldRecordObservation;
    }

    public TopicsRequest(String adsSdkName, boolean shouldRecordObservation) {
        // A null name throws here, but an empty one is accepted by this constructor, unlike
        // Builder.build.
        Intrinsics.checkNotNullParameter(adsSdkName, "adsSdkName");
        this.adsSdkName = adsSdkName;
        this.shouldRecordObservation = shouldRecordObservation;
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TopicsRequest)) return false;
        TopicsRequest topicsRequest = (TopicsRequest) other;
        return Intrinsics.areEqual(adsSdkName, topicsRequest.adsSdkName) &&
                shouldRecordObservation == topicsRequest.shouldRecordObservation;
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal requests share a hash code.
        return adsSdkName.hashCode() * 31 + Boolean.hashCode(shouldRecordObservation);
    }

    @Override
    public String toString() {
        return "GetTopicsRequest: adsSdkName=" + adsSdkName + ", shouldRecordObservation=" + shouldRecordObservation;
    }

    public TopicsRequest(String adsSdkName, boolean shouldRecordObservation, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces the name with an empty string and bit 2 replaces the flag with
        // false. The mask 3 from the no-argument constructor applies both.
        this((mask & 1) != 0 ? "" : adsSdkName, (mask & 2) != 0 ? false : shouldRecordObservation);
    }

    public static final class Builder {
        public String adsSdkName = "";// 必須パラメータ
        public boolean shouldRecordObservation = true; // デフォルト値

        public final Builder setAdsSdkName(String adsSdkName) {
            Intrinsics.checkNotNullParameter(adsSdkName, "adsSdkName");
            this.adsSdkName = adsSdkName;
            return this;
        }
        public final Builder setShouldRecordObservation(boolean shouldRecordObservation) {
            this.shouldRecordObservation = shouldRecordObservation;
            return this;
        }
        public final TopicsRequest build() {
            // adsSdkNameが空でないことを確認
            if (adsSdkName.length() <= 0) {
                throw new IllegalStateException("adsSdkName must be set");
            }
            return new TopicsRequest(adsSdkName, shouldRecordObservation);
        }
    }
}
