/*
 * Decides whether a URL should be blocked, using six concurrent rule sets filled from a bundled
 * hosts.txt asset and from the app config's adblock rules string. Rules are read line by line, and
 * a tag prefix picks the set: exact hosts, URL substrings or regular expressions, each in block or
 * allow form. isBlocked extracts the host, and a URL is blocked only if no allow rule matches and
 * some block rule does. The enabled flag is copied from settings in the constructor and again by
 * refresh, so a settings change takes effect only after refresh is called.
 */
package com.evdetra.browser.core2;

import android.content.Context;
import android.content.res.AssetManager;

import com.evdetra.browser.BrowserApp;
import com.evdetra.browser.inject.AppSettings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HostFilter {

    AppSettings settings;

    private final Set<String> blockedHosts      = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Java regular expressions, each matched against the full URL.
     */
    private final Set<String> blockedPatterns   = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Plain substrings tested with contains against the full URL.
     */
    private final Set<String> blockedSubstrings = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * The allow sets mirror the block sets and are checked first, so any allow match overrides
     * every block rule.
     */
    private final Set<String> allowedHosts      = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> allowedPatterns   = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> allowedSubstrings = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Each value corresponds to one line tag; addRule maps the value back to its tag to strip it.
     */
    enum RuleType {
        Block,
        Accept,
        BlockRegular,
        AcceptRegular,
        BlockContain,
        AcceptContain
    }

    private boolean enabled;

    /**
     * Both rule sources are parsed on the IO executor, so the rule sets fill in after the
     * constructor returns. Until then, isBlocked may pass URLs that the rules would block; the
     * sets are concurrent, so it may read them meanwhile.
     */
    public HostFilter(final Context context) {
        BrowserApp.getAppComponent().inject(this);
        if (blockedHosts.isEmpty()) {
            loadHostsFromAssets(context);
            loadHostsFromString(BrowserApp.getConfig().getAdblockRules());
        }

        // Reads settings, which the inject call above must already have set.
        enabled = settings.isBlockingEnabled();
    }

    public void refresh() {
        enabled = settings.isBlockingEnabled();
    }

    public boolean isBlocked(String url) {
        if (enabled && url != null) {
            String host;
            try {
                host = extractHost(url);
            } catch (URISyntaxException e) {
                return false;
            }

            return !matchesAllowed(host, url) && matchesBlocked(host, url);
        }
        return false;
    }

    public static String extractHost(String url) throws URISyntaxException {
        final int firstSlash = url.indexOf('/', 8);
        if (firstSlash != -1) {
            url = url.substring(0, firstSlash);
        }

        final URI uri = new URI(url);
        String domain = uri.getHost();

        if (domain != null) {
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        } else {
            return url;
        }
    }

    private void loadHostsFromAssets(final Context context) {
        BrowserApp.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final AssetManager assets = context.getAssets();
                BufferedReader reader;

                try {
                    // An IOException, such as a missing asset, leaves the sets without these
                    // rules.
                    reader = new BufferedReader(new InputStreamReader(assets.open("hosts.txt")));
                    parseRules(reader);
                } catch (IOException e) {

                }
            }
        });
    }

    private void loadHostsFromString(final String hosts) {
        BrowserApp.getIoExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // getBytes with no charset uses the platform default, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(hosts.getBytes())));
                parseRules(reader);
            }
        });
    }

    private void parseRules(BufferedReader reader) {
        try {
            int count = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # are skipped, and lines carrying none of
                // the six tags are ignored. {#} does not match {##} lines, because their third
                // characters differ.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    if (line.startsWith("{#}")) {
                        addRule(RuleType.Block, line, blockedHosts);
                    } else if (line.startsWith("{$}")) {
                        addRule(RuleType.Accept, line, allowedHosts);
                    } else if (line.startsWith("{##}")) {
                        addRule(RuleType.BlockContain, line, blockedSubstrings);
                    } else if (line.startsWith("{$$}")) {
                        addRule(RuleType.AcceptContain, line, allowedSubstrings);
                    } else if (line.startsWith("{#!}")) {
                        addRule(RuleType.BlockRegular, line, blockedPatterns);
                    } else if (line.startsWith("{$!}")) {
                        addRule(RuleType.AcceptRegular, line, allowedPatterns);
                    }
                }
                count++;
            }
        } catch (IOException e) {

        } finally {
            // Closes the reader for both callers once parsing ends or fails.
            BrowserQuery.closeQuietly(reader);
        }
    }

    // Strips the rule tag and any trailing comment, then adds each space-separated entry to the set.
    private void addRule(RuleType ruleType, String rule, Set<String> set) {
        String tag = "";
        if (ruleType == RuleType.Accept) {
            tag = "{$}";
        }
        else if (ruleType == RuleType.Block) {
            tag = "{#}";
        }
        else if (ruleType == RuleType.AcceptContain) {
            tag = "{$$}";
        }
        else if (ruleType == RuleType.BlockContain) {
            tag = "{##}";
        }
        else if (ruleType == RuleType.AcceptRegular) {
            tag = "{$!}";
        }
        else if (ruleType == RuleType.BlockRegular) {
            tag = "{#!}";
        }

        // replace removes every occurrence of the tag, not just the prefix, and tabs are deleted
        // rather than treated as separators.
        String host = rule.replace(tag, "").replace("\t","");
        int startIndexOfComment = host.indexOf("#");
        // Anything from the first # on is dropped, so a rule entry cannot contain #.
        if (startIndexOfComment >= 0) {
            host = host.substring(0, startIndexOfComment);
        }
        host = host.trim();

        // Example: {#} ads.com  tracker.net # note becomes ads.com  tracker.net, then the loop
        // adds ads.com and, after trimming the double space, the final entry tracker.net.
        if (!host.isEmpty() && !host.equals(tag)) {
            while (host.contains(" ")) {
                int indexOfSpace = host.indexOf(" ");
                String entry = host.substring(0, indexOfSpace);
                entry = entry.trim();

                set.add(entry);
                host = host.substring(indexOfSpace, host.length());
                host = host.trim();
            }

            host = host.trim();
            set.add(host);
        }
    }

    /**
     * Checks run in order: a set lookup on the host, then a substring scan, then regex matches
     * over the URL.
     */
    private boolean matchesAllowed(String host, String url) {
        if (allowedHosts.contains(host)) {
            return true;
        }

        for (String substring : allowedSubstrings) {
            if (url.contains(substring)) {
                return true;
            }
        }

        for (String pattern : allowedPatterns) {
            // String.matches requires the pattern to cover the entire URL, so a rule such as ads
            // alone never matches; it needs .*ads.* instead.
            if (url.matches(pattern)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same order as matchesAllowed, applied to the block sets.
     */
    private boolean matchesBlocked(String host, String url) {
        if (blockedHosts.contains(host)) {
            return true;
        }

        for (String substring : blockedSubstrings) {
            if (url.contains(substring)) {
                return true;
            }
        }

        for (String pattern : blockedPatterns) {
            if (url.matches(pattern)) {
                return true;
            }
        }

        return false;
    }

}
