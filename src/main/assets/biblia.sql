CREATE TABLE versiculos (livro INTEGER NOT NULL, capitulo INTEGER NOT NULL, versiculo INTEGER NOT NULL, texto TEXT NOT NULL, PRIMARY KEY (livro, capitulo, versiculo));
INSERT INTO versiculos VALUES
(1, 1, 1, 'Texto de exemplo: a primeira linha do primeiro capítulo.'),
(1, 1, 2, 'Texto de exemplo: a manhã chega devagar sobre o vale.'),
(1, 1, 3, 'Texto de exemplo: o rio corre entre as pedras claras.'),
(1, 1, 4, 'Texto de exemplo: as aves voltam aos ninhos ao entardecer.'),
(1, 1, 5, 'Texto de exemplo: e assim termina o primeiro capítulo.'),
(1, 2, 1, 'Texto de exemplo: o segundo capítulo começa num jardim.'),
(1, 2, 2, 'Texto de exemplo: as árvores dão sombra e fruto.'),
(1, 2, 3, 'Texto de exemplo: e assim termina o segundo capítulo.'),
(1, 3, 1, 'Texto de exemplo: o terceiro capítulo começa à noite.'),
(1, 3, 2, 'Texto de exemplo: as estrelas aparecem uma a uma.'),
(1, 3, 3, 'Texto de exemplo: o vento frio desce das colinas.'),
(1, 3, 4, 'Texto de exemplo: uma lâmpada fica acesa na janela.'),
(1, 3, 5, 'Texto de exemplo: alguém espera acordado até tarde.'),
(1, 3, 6, 'Texto de exemplo: e assim termina o terceiro capítulo.');
