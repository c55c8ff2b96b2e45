// Stand-in for Yahoo's YQL endpoint (retired), for the table yahoo.finance.quote only: the stock
// settings screens and StocksRequestHandler ask it for quotes. It answers
// "select * from yahoo.finance.quote where symbol="X"" from a data file of quotes (a JSON list of
// quote objects with the table's column names; the default one is stubs/standin/quotes.json). A
// symbol that the file lacks gets a quote with no price, as the real table gave.
// Start: YqlQuoteService.start(file) serves it on loopback and points the setting bits.yql.url
// at it; stop() ends it.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YqlQuoteService extends LoopbackJsonService {

    private static final Pattern QUOTE_QUERY =
            Pattern.compile("select \\* from yahoo\\.finance\\.quote where symbol=\"([^\"]+)\"");

    private final Map<String, JsonObject> mQuotes = new HashMap<>();

    private YqlQuoteService(File quotesFile) throws IOException {
        super("/yql");
        try (Reader reader = new FileReader(quotesFile)) {
            for (JsonElement quote : new Gson().fromJson(reader, JsonArray.class)) {
                mQuotes.put(quote.getAsJsonObject().get("Symbol").getAsString().toUpperCase(Locale.US),
                        quote.getAsJsonObject());
            }
        }
    }

    public static YqlQuoteService start(File quotesFile) throws IOException {
        YqlQuoteService service = new YqlQuoteService(quotesFile);
        System.setProperty("bits.yql.url", service.getUrl());
        return service;
    }

    @Override
    Object answer(Map<String, String> parameters) {
        String statement = parameters.get("q");
        Matcher matcher = QUOTE_QUERY.matcher(statement == null ? "" : statement.trim());
        if (!matcher.matches() || !"json".equals(parameters.get("format"))) {
            throw new IllegalArgumentException("Only a JSON select of one symbol from yahoo.finance.quote is served: " + statement);
        }

        String symbol = matcher.group(1);
        JsonObject quote = mQuotes.get(symbol.toUpperCase(Locale.US));
        if (quote == null) {
            quote = new JsonObject();
            quote.addProperty("Symbol", symbol);
        }
        JsonObject results = new JsonObject();
        results.add("quote", quote);

        SimpleDateFormat created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        created.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject query = new JsonObject();
        query.addProperty("count", 1);
        query.addProperty("created", created.format(new Date()));
        query.addProperty("lang", "en-US");
        query.add("results", results);
        JsonObject root = new JsonObject();
        root.add("query", query);
        return root;
    }
}
