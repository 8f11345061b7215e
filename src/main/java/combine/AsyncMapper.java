package combine; import concurrent.FutureResult; /** Maps an input to a future of its result. */ public interface AsyncMapper { FutureResult apply(Object input); }
