package app.util.text.builder;

public final class MessageBuilder
{
    public static StringBuilder create(String start)
    {
        return new StringBuilder(start);
    }

    public static String join(StringBuilder builder, String... parts)
    {
        for (String part : parts)
        {
            builder.append(part);
        }
        return builder.toString();
    }
}
