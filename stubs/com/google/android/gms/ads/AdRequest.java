// Stand-in for Google Mobile Ads' AdRequest: holds the targeting (keywords,
// location) of an ad load. Nothing is sent anywhere.
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    private final Set<String> keywords;
    private final Location location;

    private AdRequest(Builder builder) {
        keywords = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.keywords));
        location = builder.location;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public Location getLocation() {
        return location;
    }

    public static class Builder {

        private final Set<String> keywords = new LinkedHashSet<String>();
        private Location location;

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
