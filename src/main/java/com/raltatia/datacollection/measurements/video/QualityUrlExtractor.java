/*
 * Finds a playable MP4 link of the chosen quality in a downloaded page. The constructor maps the
 * quality name to SD or HD. parseSource() cuts the page at every "http" and keeps pieces that
 * mention mp4, video and the quality's source tag. It returns the first rebuilt URL whose HTTP
 * check answers with a success code.
 */
package com.raltatia.datacollection.measurements.video;

import android.text.TextUtils;

import com.raltatia.datacollection.fields.HttpUtils;
import com.raltatia.datacollection.fields.NetworkStateProvider;

public final class QualityUrlExtractor extends UrlFetcher {
    private Quality quality;

    public QualityUrlExtractor(NetworkStateProvider networkStateProvider, String qualityName) {
        super(networkStateProvider);
        // Switches on the hash code, then confirms with equals. Only exactly "SD" selects SD; "HD"
        // and any other name, including "sd", select HD, and a null name throws on hashCode().
        char c = 65535;
        int hashCode = qualityName.hashCode();
        if (hashCode != 2300) {
            if (hashCode == 2641 && qualityName.equals("SD")) {
                c = 0;
            }
        } else if (qualityName.equals("HD")) {
            c = 1;
        }
        if (c != 0) {
            this.quality = Quality.HD;
        } else {
            this.quality = Quality.SD;
        }
    }

    enum Quality {
        SD("sd_src_no_ratelimit"),
        HD("hd_src_no_ratelimit");

        String sourceTag;

        Quality(String sourceTag) {
            this.sourceTag = sourceTag;
        }
    }

    @Override
    public final MediaSource parseSource(String page) {
        MediaSource mediaSource = new SingleSource();
        if (!TextUtils.isEmpty(page)) {
            for (String part : page.split("http")) {
                // Each matching piece costs one network request, and the loop stops at the first
                // reachable URL. With no match, the returned SingleSource has no URL set.
                if (((part == null || !part.contains("mp4") || !part.contains("video")) ? false : true) && part != null && part.contains(this.quality.sourceTag)) {
                    // The URL is the piece up to its first double quote, with the "http" that the
                    // split removed put back in front.
                    String url = "http" + part.split("\"")[0];
                    if (HttpUtils.isSuccessCode(HttpUtils.getResponseCode(url))) {
                        mediaSource.setUrl(url);
                        return mediaSource;
                    }
                }
            }
        }
        return mediaSource;
    }
}
