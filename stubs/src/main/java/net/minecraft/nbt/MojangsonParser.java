// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads tag text (SNBT): compounds, lists, quoted or bare strings, numbers with b/s/L/f/d suffixes, true/false. */
public class MojangsonParser {
    private final String text;
    private int pos;

    private MojangsonParser(String text) {
        this.text = text;
    }

    /** Parses a compound; text that is not one is a (checked) syntax error, as on the server. */
    public static NBTTagCompound a(String snbt) throws CommandSyntaxException {
        try {
            MojangsonParser parser = new MojangsonParser(snbt);
            NBTBase value = parser.value();
            parser.skip();
            if (!(value instanceof NBTTagCompound compound) || parser.pos != snbt.length())
                throw new IllegalArgumentException("Not a compound: " + snbt);
            return compound;
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    private void expect(char c) {
        skip();
        if (pos >= text.length() || text.charAt(pos) != c)
            throw new IllegalArgumentException("Expected '" + c + "' at " + pos + ": " + text);
        pos++;
    }

    private boolean next(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private NBTBase value() {
        if (next('{')) {
            NBTTagCompound compound = new NBTTagCompound();
            if (!next('}')) {
                do {
                    String key = string();
                    expect(':');
                    compound.a(key, value());
                } while (next(','));
                expect('}');
            }
            return compound;
        }
        // Typed arrays such as [I;1,2] are not read here, unlike the server's parser; the ';'
        // fails the closing-bracket check and becomes a syntax error.
        if (next('[')) {
            NBTTagList list = new NBTTagList();
            if (!next(']')) {
                do {
                    list.add(value());
                } while (next(','));
                expect(']');
            }
            return list;
        }
        skip();
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String s = string();
        return quoted ? new NBTTagString(s) : bare(s);
    }

    private String string() {
        skip();
        if (pos >= text.length())
            throw new IllegalArgumentException("Unexpected end: " + text);
        char q = text.charAt(pos);
        StringBuilder sb = new StringBuilder();
        if (q == '"' || q == '\'') {
            pos++;
            // An unclosed quote runs past the end and throws StringIndexOutOfBoundsException,
            // which is not turned into the syntax error the server's parser gives.
            while (text.charAt(pos) != q) {
                if (text.charAt(pos) == '\\')
                    pos++;
                sb.append(text.charAt(pos++));
            }
            pos++;
            return sb.toString();
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0))
            sb.append(text.charAt(pos++));
        if (sb.isEmpty())
            throw new IllegalArgumentException("Expected a value at " + pos + ": " + text);
        return sb.toString();
    }

    private static NBTBase bare(String s) {
        if (s.equals("true") || s.equals("false"))
            return new NBTNumber((byte) (s.equals("true") ? 1 : 0));
        try {
            char suffix = Character.toLowerCase(s.charAt(s.length() - 1));
            String digits = s.substring(0, s.length() - 1);
            switch (suffix) {
                case 'b': return new NBTNumber(Byte.parseByte(digits));
                case 's': return new NBTNumber(Short.parseShort(digits));
                case 'l': return new NBTNumber(Long.parseLong(digits));
                case 'f': return new NBTNumber(Float.parseFloat(digits));
                case 'd': return new NBTNumber(Double.parseDouble(digits));
                default: return s.contains(".") ? new NBTNumber(Double.parseDouble(s)) : new NBTNumber(Integer.parseInt(s));
            }
        } catch (NumberFormatException e) {
            return new NBTTagString(s);
        }
    }
}
