package unnamed;

public abstract class Startswith extends TextFunctions {
}
